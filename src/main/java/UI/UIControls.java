/*
 * Builds a control panel whose widgets pass user choices to a VizPanelControl: two currency
 * combos, check boxes, colour swatch buttons, a link toggle, and a lazily built toolbar of tool
 * buttons. SetVizPanel must come before CreateGUI, since CreateGUI reads the series colours, and
 * before any event arrives. Item events are routed by source component and action events by
 * command string, each to one matching panel call.
 */
package UI;

import Viz.VizPanel;
import Viz.VizPanelControl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JToolBar;

public class UIControls extends JPanel
implements ItemListener, ActionListener {
	private JSlider scrollerR = null;
	private JCheckBox currency2CB = null;
	private JCheckBox overlay2CB = null;
	private JCheckBox showStdDevCB = null;
	private JCheckBox showMaxMinCB = null;
	private Label sliderLabel = null;
	private FlagComboBox mFlagCombo1 = null;
	private FlagComboBox mFlagCombo2 = null;
	
	private VizPanelControl mVizPanel = null;
	private JToolBar mToolBar = null;
	
	private JButton mColor1 = null;
	private JButton mColor2 = null;
	
	private JRadioButton mLinkButton = null;
	
	private static String NAV_TOOL = "navTool";
	private static String MARK_TOOL = "markTool";
	private static String SHOW_MARK = "showMark";
	private static String COLOR1_BTN = "Color1_BTN";
	private static String COLOR2_BTN = "Color2_BTN";
	private static String LINK_BTN = "Link_BTN";
	
	public void SetVizPanel(VizPanelControl inVizPanel) {
		mVizPanel = inVizPanel;
	}

	public void itemStateChanged(ItemEvent evt) {
		Object item = evt.getSource();

		// Both combos share this branch; GetID returns the id given to Init, 1 or 2, telling the
		// panel which currency changed. Only SELECTED is handled because a change also fires
		// DESELECTED for the previous item.
		if (item == mFlagCombo1 || item == mFlagCombo2) {
			FlagComboBox cb = (FlagComboBox)evt.getSource();
			if (evt.getStateChange() == ItemEvent.SELECTED) {
				mVizPanel.CurrencySelectionChanged(cb.GetID(), cb.GetSelectedCurrency());
			}
		} else if (item == currency2CB) {
			boolean isChecked = (evt.getStateChange() == ItemEvent.SELECTED);
			mVizPanel.ShowSecondCurrencyChanged(isChecked);
		} else if (item == overlay2CB) {
			boolean isChecked = (evt.getStateChange() == ItemEvent.SELECTED);
			mVizPanel.OverlaySecondCurrencyChanged(isChecked);
		} else if (item == showStdDevCB) {
			boolean isChecked = (evt.getStateChange() == ItemEvent.SELECTED);
			mVizPanel.DisplayStdDevChanged(isChecked);
		} else if (item == showMaxMinCB) {
			boolean isChecked = (evt.getStateChange() == ItemEvent.SELECTED);
			mVizPanel.DisplayMinMaxChanged(isChecked);
		}
	}
	
	public void actionPerformed(ActionEvent event) {
		String cmdString = event.getActionCommand();

		// Commands are compared by reference against the same constant strings given to the
		// buttons; NAV_TOOL maps to NAV_MODE and MARK_TOOL to MARK_MODE.
		if (cmdString == NAV_TOOL) {
			mVizPanel.SetMode(VizPanel.NAV_MODE);
		}
		else if (cmdString == MARK_TOOL) {
			mVizPanel.SetMode(VizPanel.MARK_MODE);
		}
		else if (cmdString == SHOW_MARK) {
			// The show-marks button is outside the tool group, so isSelected gives its new toggled
			// state after the click.
			JRadioButton button = (JRadioButton)event.getSource();
			mVizPanel.ShowMarksChanged(button.isSelected());
		}
		else if (cmdString == COLOR1_BTN) {
			// showDialog returns null when the user cancels, in which case the series colour and
			// the swatch stay as they were; series 0 belongs to the first currency.
			Color newColor = JColorChooser.showDialog(this, 
			                                          "Currency 1 Color",
			                                          mVizPanel.GetColorForSeries(0));
			if (newColor != null) { 
				mVizPanel.SetColorForSeries(0, newColor);
				mColor1.setBackground(newColor);
			}
		}
		else if (cmdString == COLOR2_BTN) {
			Color newColor =   	JColorChooser.showDialog(this,
			                                                 "Currency 2 Color",
			                                                 mVizPanel.GetColorForSeries(1));
			if (newColor != null) {
				mVizPanel.SetColorForSeries(1, newColor);
				mColor2.setBackground(newColor);
			}
		}
		else if (cmdString == LINK_BTN) {
			// The link button is in no group, so each click flips it and the new state is passed
			// on.
			JRadioButton button = (JRadioButton)event.getSource();
			mVizPanel.SetIsLinked(button.isSelected());
		}
	}
		
	/**
	 * Grows rowHeights to at least r+1 entries, keeping earlier heights; with two existing rows
	 * and r=4 the new array has length 5, indices 2 and 3 are 0 and index 4 gets h. The array is
	 * assigned back because a fresh one may have been made.
	 */
	private void setRowMinHeight(GridBagLayout gbl, int r, int h) {
        int[] hs = gbl.rowHeights;
        if (hs == null) {
            hs = new int[r+1];
        } else if (hs.length < r+1) { // Need to extend array
            hs = new int[r+1];
            System.arraycopy(gbl.rowHeights, 0, hs, 0, gbl.rowHeights.length);
        }
        hs[r] = h;
        gbl.rowHeights = hs;
	}
		
	public void CreateGUI() {
	    // gbc stays null, so the grid blocks below are skipped and components are added with null
	    // constraints; their positions come only from setBounds.
	    setLayout(null);
	    GridBagConstraints gbc = null;
      
	    if (gbc != null) {
	      gbc.gridx = 1;
	      gbc.gridy = 0;
	    }
	     
	    if (gbc != null) {
	      gbc.gridx = 0;
	      gbc.gridy = 1;
	      gbc.insets = new Insets(5,5,5,5);
	    }
	    mFlagCombo1 = new FlagComboBox();
	    mFlagCombo1.Init(1);
	    mFlagCombo1.setBounds(20, 10, 100, 30);
	    mFlagCombo1.addItemListener(this);
	    add(mFlagCombo1, gbc);
	    // Items are Integer indices compared by value, so this selects index 1, CAD. The listener
	    // is already attached, so the panel receives CurrencySelectionChanged(1, "CAD").
	    mFlagCombo1.setSelectedItem(new Integer(1));
	      
	    if (gbc != null) {
	      gbc.gridx = 0;
	      gbc.gridy = 2;
	    }
	    mFlagCombo2 = new FlagComboBox();
	    mFlagCombo2.Init(2);
	    mFlagCombo2.setBounds(20, 60, 100, 30);
	    mFlagCombo2.addItemListener(this);
	    add(mFlagCombo2, gbc);
	    // Likewise selects index 2, GBP, and notifies the panel with id 2.
	    mFlagCombo2.setSelectedItem(new Integer(2));
	      
	    currency2CB = new JCheckBox("Show", false);
	    currency2CB.setBounds(125, 68, 60, 30);
	    currency2CB.addItemListener(this);
	    overlay2CB = new JCheckBox("Overlay", false);
	    overlay2CB.setBounds(125, 92, 60, 30);
	    overlay2CB.addItemListener(this);
	    
	    showStdDevCB = new JCheckBox("Std-Dev", false);
	    showStdDevCB.setBounds(10, 450, 80, 20);
	    showStdDevCB.addItemListener(this);
	    showMaxMinCB = new JCheckBox("Min/Max", false);
	    showMaxMinCB.setBounds(10, 480, 80, 20);
	    showMaxMinCB.addItemListener(this);
	      
	    mColor1 = new JButton();
	    // Seeds the swatch with the panel's current colour for series 0, so mVizPanel must already
	    // be set.
	    mColor1.setBackground(mVizPanel.GetColorForSeries(0));
	    mColor1.setBounds(5, 28, 8, 8);
	    mColor1.addActionListener(this);
	    mColor1.setActionCommand(COLOR1_BTN);
	    add(mColor1, gbc);
	    
	    mColor2 = new JButton();
	    mColor2.setBounds(5, 68, 8, 8);
	    mColor2.setBackground(mVizPanel.GetColorForSeries(1));
	    mColor2.addActionListener(this);
	    mColor2.setActionCommand(COLOR2_BTN);
	    add(mColor2, gbc);
	      
	    // Uses linked.gif and linked_disabled.gif, falling back to the text "link panels" when
	    // either image is missing.
	    mLinkButton = createToolbarButton("linked", "link panels", LINK_BTN, "link panels");
	    mLinkButton.setSelected(false);
	    mLinkButton.setBounds(5, 250, 24, 24);
	    add(mLinkButton, gbc);
	}
	  
	public void SetBinSizeSlider(int binSize) {
	}
	  
	private JRadioButton createToolbarButton(String imgName, String buttonText, String commandStr, String tooltip) {
	    //Look for Toolbar icons.
		JRadioButton b = new JRadioButton();
		
	    // Both resources are looked up relative to this class; the plain image shows while
	    // selected and the _disabled one while not.
	    URL imageURL = UIControls.class.getResource(imgName + ".gif");
	    URL disabledImageURL = UIControls.class.getResource(imgName + "_disabled" + ".gif");
	    
	    if (imageURL != null && disabledImageURL != null) {
	    	b.setSelectedIcon(new ImageIcon(imageURL));
	        b.setIcon(new ImageIcon(disabledImageURL));
	    } else {
	       b.setText(buttonText);
	    }
	    if (tooltip != null) {
	        b.setToolTipText(tooltip);
	    }
	        
		b.setActionCommand(commandStr);
		b.addActionListener(this);
		
		return b;
	}
	
	private void addButtons(JToolBar tbar) {
	    JRadioButton button = null;
	    
	    //first button
	    ButtonGroup toolGroup = new ButtonGroup();
	    
	    // The image name and the command are the same constant, which actionPerformed matches by
	    // reference.
	    button = createToolbarButton(NAV_TOOL, "navigation tool", NAV_TOOL, "navigation tool");
	    toolGroup.add(button);
	    // Nav and mark share a group, so exactly one mode is selected, starting with nav;
	    // setSelected fires no action event, so this initial choice is not sent to the panel.
	    button.setSelected(true);
	    tbar.add(button);

	    //second button
	    button = createToolbarButton(MARK_TOOL, "marking tool", MARK_TOOL, "marking tool");
	    toolGroup.add(button);
	    tbar.add(button);
	    
	    //third button
	    button = createToolbarButton(SHOW_MARK, "show / hide marks", SHOW_MARK, "show / hide marks");
	    // Show-marks stays outside the group, toggles on its own and starts selected.
	    button.setSelected(true);
	    tbar.add(button);
	    
	}
	
	public JToolBar GetToolBar() {
		// Built once and cached, so every call returns the same toolbar and its buttons are never
		// added twice.
		if (mToolBar == null) {
			JToolBar tbar = new JToolBar(null, JToolBar.HORIZONTAL);
			tbar.setFloatable(false);
			addButtons(tbar);
			
			mToolBar = tbar;						
		}

		return mToolBar;
	}
}
