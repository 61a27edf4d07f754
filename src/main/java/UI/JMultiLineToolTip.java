package UI;

import javax.swing.JToolTip;

/**
 * Tool tip that shows each "\n"-separated line of its text on its own row.
 */
public class JMultiLineToolTip extends JToolTip {
	public void setTipText(String tipText) {
		if (tipText != null) {
			// Swing renders text that starts with <html> as HTML, so each <br> starts a new row. A
			// null tip stays null.
			tipText = "<html>" + tipText.replace("\n", "<br>") + "</html>";
		}
		super.setTipText(tipText);
	}
}
