package UI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Currency picker whose items are Integer indexes into flagStrings; the renderer turns each index
 * into a flag icon and code.
 */
public class FlagComboBox extends JComboBox {
	private ImageIcon[] images;
	private String[] flagStrings = { "CHF", "CAD", "GBP", "JPY",
        "DEM", "ERO", "SEK", "ILS", "HKD", "KRW"	};

	private int mID;

	public FlagComboBox() {
		/* One item per currency; the item is the currency's index. */
		for (int i = 0; i < flagStrings.length; i++) {
			addItem(new Integer(i));
		}
	}

	protected ImageIcon createImageIcon(String path) {
		// Resources resolve relative to the UI package; a missing image gives null, and the
		// renderer then shows a text fallback.
		URL imgURL = FlagComboBox.class.getResource(path);
		if (imgURL == null) {
			return null;
		}
		return new ImageIcon(imgURL);
	}
	
	public String GetSelectedCurrency() {
		// With nothing selected getSelectedIndex returns -1, which makes this lookup throw.
		return flagStrings[this.getSelectedIndex()];
	}
	
	public int GetID() {
		return mID;
	}
	
	/**
	 * Must be called before the box is shown, because the renderer reads images and a null array
	 * would fail on first paint.
	 */
	public void Init(int id) {
		mID = id;
		images = new ImageIcon[flagStrings.length];

		for (int i = 0; i < flagStrings.length; i++) {
			/* Set the label's icon for each currency type. */
			images[i] = createImageIcon(flagStrings[i] + ".gif");
            
			if (images[i] != null) {
				images[i].setDescription(flagStrings[i]);
			}
		}

		/* Use the combo box renderer. */
		ComboBoxRenderer renderer = new ComboBoxRenderer(this);
		renderer.setPreferredSize(new Dimension(60, 20));
		setRenderer(renderer);
		setMaximumRowCount(10);
	}

	static class ComboBoxRenderer extends JLabel implements
			ListCellRenderer {
		private Font uhOhFont;
		
			public ComboBoxRenderer(FlagComboBox box) {
				super();
				flagBox = box;
				// Opaque is required or the selection background colours set below would not be
				// painted.
				setOpaque(true);
				setHorizontalAlignment(CENTER);
				setVerticalAlignment(CENTER);
			}

			/*
			 * This method finds the image and text corresponding to the selected value and returns
			 * the label, set up to display the text and image.
			 */
			public Component getListCellRendererComponent(
					JList list,
					Object value,
					int index,
					boolean isSelected,
					boolean cellHasFocus) {
				
				/* Get the selected index from the value. */
				int selectedIndex = ((Integer)value).intValue();

				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}

				/* Set the icon and text. If icon was null, say so. */
				ImageIcon icon = flagBox.images[selectedIndex];
				String currency = flagBox.flagStrings[selectedIndex];
				
				setIcon(icon);
				if (icon != null) {
					setText(currency);
					setFont(list.getFont());
				} else {
					setUhOhText(currency + " (no image available)",
							list.getFont());
				}

				return this;
			}

			//Set the font and text when no image was found.
			protected void setUhOhText(String uhOhText, Font normalFont) {
				// The italic font is derived once from the first list font seen and reused even if
				// that list font changes later.
				if (uhOhFont == null) { //lazily create this font
					uhOhFont = normalFont.deriveFont(Font.ITALIC);
				}
				setFont(uhOhFont);
				setText(uhOhText);
			}
			
//			This is the object this renderer is for...
			final FlagComboBox flagBox;
		}
}
