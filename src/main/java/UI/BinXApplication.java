package UI;

import DataProcess.DataSet;
import DataProcess.ToolConfiguration;

import Viz.ClusterVizPanel;
import Viz.ScatterPlotPanel;
import Viz.VizPanelMgr;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

// in response to menu options
public class BinXApplication implements ActionListener, ItemListener
{
	public JFrame m_AppFrame;
	public DataSet m_DataSet;
	JCheckBoxMenuItem mClusterViewMenuItem = null;
	JCheckBoxMenuItem mScatterPlotViewMenuItem = null;
	
	// the VIZ MANAGER !
	public VizPanelMgr vizMgr = new VizPanelMgr();
	
	// filter for displaying only dataset files with extension *.csv
    static class DataFileFilter extends FileFilter 
    {
    	final BinXApplication mApplication;
    	
    	DataFileFilter( BinXApplication application )
    	{
    		mApplication = application;
    	}
    	
    	/**
    	 * Directories are accepted too, so the chooser can browse into folders with this filter
    	 * selected.
    	 */
    	public boolean accept( File file ) 
    	{
    		String filename = file.getName();
    		return file.isDirectory() || filename.endsWith(".csv");
    	}
    	
    	public String getDescription() 
    	{
    		return "*.csv";
    	}
    }
    
    private ToolConfiguration mConfig = null;
    ToolConfiguration GetConfig()
    {
    	return mConfig;
    }
    
    // UI code for opening a data file
	private void OpenDataFile()
	{
		JFileChooser fc = new JFileChooser();
		// set the filter for datafiles
        fc.addChoosableFileFilter( new DataFileFilter(this) );
        int retVal = fc.showOpenDialog( m_AppFrame );
        
        if( retVal == JFileChooser.APPROVE_OPTION )
        {
        	File file = fc.getSelectedFile();
        	// get the path of datafile
        	String filePath = file.getAbsolutePath();
        	// read the contents of datafile
        	m_DataSet = new DataSet();
        	
        	// A fresh DataSet is made even if the read fails, so m_DataSet then holds partial data
        	// and the viz manager keeps its previous data.
        	if( !m_DataSet.ReadDataFile( filePath ) )
        	{
				JOptionPane.showMessageDialog(null, "Cannot open data file: "+file.getAbsolutePath(), "BinX - Error",JOptionPane.ERROR_MESSAGE );	
		    }
		    else
		    {
		    	vizMgr.SetData( m_DataSet );
		    }
        }
		
	}
	// creates the entire menu bar
	public JMenuBar createMenuBar() 
	{
        JMenuBar menuBar;
        JMenu menu;
        JMenuItem menuItem;
        
        //Create the menu bar.
        menuBar = new JMenuBar();
        
        //Build the first menu.
        menu = new JMenu("File");
        menu.getAccessibleContext().setAccessibleDescription("File operations");
        menuBar.add(menu);
        
        menuItem = new JMenuItem( "Open",KeyEvent.VK_O );
        menuItem.getAccessibleContext().setAccessibleDescription("Open a data folder");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        menuItem = new JMenuItem( "Quit",KeyEvent.VK_X );
        menuItem.getAccessibleContext().setAccessibleDescription("Exit");
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        // Build the marking menu
        // Mark all / clear all marks / reverse marks
        menu = new JMenu("Marking");
        menuBar.add(menu);
        
        menuItem = new JMenuItem( "Mark All", 0 );
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
        menuItem.addActionListener(this);
        menu.add(menuItem);

        menuItem = new JMenuItem( "Clear All", 0 );
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.CTRL_MASK));
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        // The mnemonic X matches Quit's in the same menu bar; the accelerator Ctrl+Alt+X is what
        // separates the two.
        menuItem = new JMenuItem( "Reverse Marks",KeyEvent.VK_X );
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        // Build the view menu
        // views --> {scatter plot} --> {scatter plot} / {link marked data}
        // 			 cluster viewer
        
        menu = new JMenu("Views");
        menu.getAccessibleContext().setAccessibleDescription("Views configuration");
        menuBar.add(menu);
        
        // scatter plot submenu
        JMenu scatterPlotMenu = new JMenu("ScatterPlot");
        // use a checkbox menu item
        mScatterPlotViewMenuItem = new JCheckBoxMenuItem("Scatter Plot", false );
        menuItem = mScatterPlotViewMenuItem;
        menuItem.addActionListener(this);
        // add to scatter plot menu
        scatterPlotMenu.add(menuItem);
        
        menuItem = new JCheckBoxMenuItem("Link Marked Data", false );
        menuItem.addActionListener(this);
        // add to scatter plotmenu
        scatterPlotMenu.add(menuItem);

        // add scatter plot submenu to view menu
        menu.add(scatterPlotMenu);
       
        mClusterViewMenuItem = new JCheckBoxMenuItem("Cluster Viewer", false );
        menuItem = mClusterViewMenuItem;
        menuItem.addActionListener(this);
        menu.add(menuItem);
        
        // Build the help menu.
        menu = new JMenu("Help");
        menuBar.add(menu);
        
        menuItem = new JMenuItem("About BinX");
        menuItem.addActionListener(this);
        menu.add(menuItem);
	        
        return menuBar;
    }

	// respond to user selections from the menu bar
	public void actionPerformed( ActionEvent e )
	{
		JMenuItem source =(JMenuItem)(e.getSource());
		System.out.println("Action Performed: "+ source.getText() );
		
		// The == comparisons only match because the menu texts are the same interned literals;
		// equals would also work. Items labeled "Connect lines" or "Show Bin Size" are not created
		// here, so those branches fire only if another component registers this listener.
		if( source.getText() == "Open" )
		{
			OpenDataFile();
		}
		else
		if( source.getText()=="Quit" )
		{
			System.exit(0);
		}
		
		// view options
		else
		if( source.getText()=="Connect lines" )
		{
			JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem)source;
			// notice that a checkbox menu item has to be used...
			// and not a simple menu
			vizMgr.ConnectLinesChanged( cbItem.getState() );
		}
		else
		if( source.getText()=="Show Bin Size" )
		{
			JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem)source;
			// notice that a checkbox menu item has to be used...
			// and not a simple menu
			vizMgr.ShowBinSize( cbItem.getState() );
		}
		else
		// marking options
		if( source.getText() == "Mark All" )
		{
			vizMgr.MarkAll();
		}
		else
		if( source.getText() == "Clear All" )
		{
			vizMgr.ClearAllMarks();
		}
		else
		if( source.getText() == "Reverse Marks" )
		{
			vizMgr.ReverseMarks();
		}
		else		
		if( source.getText() == "About BinX" )
		{
			JOptionPane.showMessageDialog(null, "BinX - CPSC533\nhttp://binx.example/", "About BinX",JOptionPane.INFORMATION_MESSAGE);
		}
		else
		if( source.getText() == "Scatter Plot" )
		{
			JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem)source;
			vizMgr.SetShowScatterPlot( cbItem.getState() );
		}
		else
		if( source.getText() == "Link Marked Data" )
		{
			JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem)source;
			vizMgr.SetScatterPlotUseMarkedData( cbItem.getState() );
		}
		else
		if( source.getText() == "Cluster Viewer" )
		{
			JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem)source;
			vizMgr.SetShowClusterViewer( cbItem.getState() );
		}
	}
	public void itemStateChanged(ItemEvent e)
	{
		JMenuItem source =(JMenuItem)(e.getSource());
		System.out.println("Item state Changed: "+ source.getText() );
	}	
	
    private static void createAndShowGUI() 
    {
    	// read properties information
    	ToolConfiguration toolConf = new ToolConfiguration();
    	toolConf.ReadFromFile();
    	
        JFrame frame = new JFrame( "BinX - Alpha 1.5" );
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
        DataSet currencyDataSet = null;
        
        BinXApplication appCore = new BinXApplication();
        frame.setJMenuBar(appCore.createMenuBar());
        appCore.m_AppFrame = frame;
       
        // create the UI console first
        UIControls uiControls = new UIControls();
        
        // A null layout means every component must be given an explicit size and location or it
        // stays invisible.
        frame.getContentPane().setLayout( null );
        
        // determine visualization type from configuration prefs
        String vizType = toolConf.getProperty("Viz");
        
        // No value or "1" creates time series panels and "2" spiral panels; any other value
        // falls back to time series panels.
        if( vizType != null && vizType.compareTo("1")!=0 && vizType.compareTo("2")!=0 )
        {
        	// other viz types are not supported
        	System.out.println("Unsupported viz type");
        	vizType = null;
        }
        {
        	// default case, time series panels; "2" gives spiral panels
        	int panelType = ( vizType == null ) ? 1 : Integer.parseInt( vizType );
        	appCore.vizMgr.AddPanel( panelType );	// time series or spiral
        	
        	// Add a second panel as the default 
        	appCore.vizMgr.AddPanel( panelType );
        	        	
        	// allow event notifications for select/create windows
        	appCore.vizMgr.AttachToUI( frame, currencyDataSet, uiControls );
        	
        	// Panel 0 starts active; panel 1 sits just below it at y 282, which is 30 plus the 250
        	// height plus a 2 pixel gap.
        	appCore.vizMgr.GetPanel(0).SetActive( true );	
        	appCore.vizMgr.GetPanel(0).setSize( new Dimension( 800,250 ) );
    		// place it on layout
    		appCore.vizMgr.GetPanel(0).setLocation(0,30);
    		// add it to frame container
    		frame.getContentPane().add( appCore.vizMgr.GetPanel(0) );
    		
    		appCore.vizMgr.GetPanel(1).setSize( new Dimension( 800,250 ) );
    		// place it on layout
    		appCore.vizMgr.GetPanel(1).setLocation(0,282);
    		// add it to frame container
    		frame.getContentPane().add( appCore.vizMgr.GetPanel(1) );  
        } 
        
        // The viz manager must be set before CreateGUI, because the tool bar is built from its
        // runtime state.
        uiControls.SetVizPanel(appCore.vizMgr);
        // after viz panel has been set, we can build the tool bar
        // which depends on runtime info
        uiControls.setPreferredSize( new Dimension(200, 300 ));
        uiControls.CreateGUI();
        uiControls.setSize( 200,290 );
        uiControls.setLocation( 802, 30 );
        frame.getContentPane().add( uiControls );

      	// scatterplot viewpane
    	ScatterPlotPanel spPanel = new ScatterPlotPanel();
    	spPanel.setSize( 190,190 );
    	spPanel.setLocation(802, 320 );
    	spPanel.Init();
      	// Starts with a null dataset; data arrives later through vizMgr.SetData after a file is
      	// opened.
      	spPanel.AttachDataSet( currencyDataSet, false );
      	
      	// the scatter plot starts without a dataset
      	appCore.vizMgr.SetScatterPlotPanel( spPanel, appCore.mScatterPlotViewMenuItem );        
      	
      	// add clustering view
        ClusterVizPanel cvPanel = new ClusterVizPanel();
        cvPanel.Init();
                 
        appCore.vizMgr.SetClusterVizPanel( cvPanel, appCore.mClusterViewMenuItem );
        
        // the tool bar should live outside the main viz pane
        JToolBar tbar = uiControls.GetToolBar();
        tbar.setLocation( 0, 0 );
        tbar.setSize( 600, 30 );
        frame.getContentPane().add( tbar );

        // main frame size
        frame.setSize(950, 600);
        // initialize the viz panels before the frame is displayed
        appCore.vizMgr.Init();
        
        // give the first viz panel the keyboard focus
        appCore.vizMgr.GetPanel(0).requestFocus();
        
        frame.setVisible(true);
    }

    /**
     * Builds the GUI on the event dispatch thread, as Swing requires.
     */
    public static void main(String[] args) 
    {
        //schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.

    	SwingUtilities.invokeLater( new Runnable() 
        {
            public void run() 
            {
                createAndShowGUI();
            }
        });
    }
}
