package Viz;

import DataProcess.DataSet;

import UI.UIControls;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * This class coordinates a set of viz panels with each other.
 * It communicates updates to sets of panels, ScatterPlotPanel, etc.
 * It keeps track of the "focus" of the current selection, for
 * linking Viz Panels to ScatterPlots.
 */

public class VizPanelMgr implements VizPanelControl {
  protected Vector            mVizPanelVec           = new Vector();
  protected ScatterPlotPanel  mScatterPlot           = null;
  protected ClusterVizPanel   mClusterViz            = null;
  protected boolean           mLinkedPanels          = false;
  protected int               mActivePanelIndex      = -1;  // points out the panel whose data is shown in the ScatterPlot
  protected boolean           mShowScatterPlot       = false;  // ScatterPlot is assumed to be created but may be hidden or visible
  protected boolean           mUseMarkedData         = false; // don't use marked data
  protected boolean           mShowClusterViewer     = false;
  protected JCheckBoxMenuItem mClusterVizMenuItem    = null;
  protected JCheckBoxMenuItem mScatterPlotVizMenuItem = null;
   
  JFrame mOwnerFrame = null; // for showing/hiding second-tiered windows

  public void SetData(DataSet inDataSet) {
    // link all the panels to the input datastructure
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).SetData(inDataSet);
    }
    // new data gives each panel its own selection vector, so linked panels share panel 0's again
    if (mLinkedPanels) {
      SetIsLinked(true);
    }
    // The scatter plot must be set through SetScatterPlotPanel before this call, because here it
    // is used without a null check.
    mScatterPlot.AttachDataSet(inDataSet, true);   
  }

  public void AddPanel(int vizType) {   
    VizPanel newPanel = null;
    if (vizType == 1) {
      newPanel = new BinDrawTrapez(); 
    } else if (vizType == 2) {
      newPanel = new BinDrawSpiral();
    }
    // The panel is registered before it goes into the vector, so it can call back into the manager
    // as soon as it is visible in the panel list.
    newPanel.RegisterVizMgr(this);
    mVizPanelVec.add(newPanel);
    // The first panel added becomes active, so the scatter plot and cluster viewer have a source
    // as soon as one panel exists.
    if (mVizPanelVec.size() == 1) {
      RequestActivePanel(newPanel);
    }
  }
  
  public void SetScatterPlotPanel(ScatterPlotPanel panel, JCheckBoxMenuItem panelVizMenuItem) {
    mScatterPlot = panel;
    mScatterPlotVizMenuItem = panelVizMenuItem; 
    mScatterPlot.RegisterWithVizPanelMgr(this);
  }
  
  public void SetClusterVizPanel(ClusterVizPanel panel, JCheckBoxMenuItem panelVizMenuItem) {
    mClusterViz = panel;
    mClusterVizMenuItem = panelVizMenuItem; 
    mClusterViz.RegisterWithVizPanelMgr(this);
  }
  
  
  public VizPanel GetPanel(int index) {
    return (VizPanel)mVizPanelVec.elementAt(index);
  }
  
  public int GetNumPanels() {
    return mVizPanelVec.size();
  }
  
  public void Init() {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).Init();
    }
  } 

  public void AttachToUI(JFrame ownerFrame, DataSet inDataSet, UIControls inCtrls) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).AttachToUI(ownerFrame,inDataSet,inCtrls);
    }
    mOwnerFrame = ownerFrame;
  }
  
  
  // Call this function to influence all panels in the module instead of calling each panel separately.  
  // it simplifies the UI, messaging.

  public void CurrencySelectionChanged(int inSeries,String inCurrency) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).CurrencySelectionChanged(inSeries,inCurrency);
    }
    UpdateScatterPlot();
  }

  public void ShowSecondCurrencyChanged(boolean newVal) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).ShowSecondCurrencyChanged(newVal);
    }
  }

  public void OverlaySecondCurrencyChanged(boolean newVal) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).OverlaySecondCurrencyChanged(newVal);
    }
  }

  public void DisplayStdDevChanged(boolean newVal) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).DisplayStdDevChanged(newVal);
    }
  }

  public void DisplayMinMaxChanged(boolean newVal) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).DisplayMinMaxChanged(newVal);
    }
  }

  public void ConnectLinesChanged(boolean newVal) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).ConnectLinesChanged(newVal);
    }
  }

  public void ShowBinSize(boolean newVal) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).ShowBinSize(newVal);
    }
  }

  public void ShowMarksChanged(boolean newMode) {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).ShowMarksChanged(newMode);
    }
  }

  public void MarkAll() {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).MarkAll();
    }
    UpdateScatterPlot();
  }

  public void ClearAllMarks() {
    for(int i=0;i<GetNumPanels();i++) {
      GetPanel(i).ClearAllMarks();
    }
    UpdateScatterPlot();
  }
  
  public void ReverseMarks() {
    if (mLinkedPanels) {
      // reverse all of the marks in the selection vector 
      GetPanel(0).ReverseMarks();
      //  repaint all of the other panels
      for (int i=1; i<GetNumPanels(); i++) {
        // The other panels only need to redraw the shared vector. Passing false keeps each repaint
        // from notifying the manager and setting off another round of repaints.
        GetPanel(i).DoRepaint(false /* don't notify */);
      }
    } else {
      for (int i=0; i<GetNumPanels(); i++) {
        GetPanel(i).ReverseMarks();
      }
    }
    UpdateScatterPlot();
  }

  public Color GetColorForSeries(int seriesIndex) {
    Color ret;
    // Panel 0 serves as the reference for series colours; SetColorForSeries keeps all panels and
    // the scatter plot in step, so any panel would give the same answer. This needs at least one
    // panel.
    ret = GetPanel(0).GetColorForSeries(seriesIndex);
    return ret;
  } 

  public void SetColorForSeries(int seriesIndex, Color inColor) {
    for (int i=0; i<GetNumPanels(); i++) {
      GetPanel(i).SetColorForSeries(seriesIndex,inColor);
    }
    if (mScatterPlot != null) {
      mScatterPlot.SetColorForSeries(seriesIndex,inColor);
      UpdateScatterPlot();
    }
  }

  public int GetMode() {
    int mode;
    // The mode is read from panel 0 only, since SetMode gives every panel the same value. This
    // needs at least one panel.
    mode = GetPanel(0).GetMode();
    return mode;
  }  

  public void SetMode(int newMode) {
    for (int i=0; i<GetNumPanels(); i++) {
      GetPanel(i).SetMode(newMode);
    }
  }

  // These functions arbitrate among multiple panels, to determine which is the one
  // with focus:
  
  public void RequestActivePanel(VizPanel inPanel) {
    for(int i=0; i<GetNumPanels(); i++) {
      VizPanel panel = GetPanel(i);
      if (panel == inPanel) {
        panel.SetActive(true);
        mActivePanelIndex = i;
      } else {
        panel.SetActive(false);
      }
    }  
    UpdateScatterPlot();
    UpdateClusterViz();
  }

  /**
   * Every panel other than inPanel is set active, and mActivePanelIndex ends on the last of them.
   * With three panels, declining panel 2 makes panels 0 and 1 active and the index 1.
   */
  public void DeclineActivePanel(VizPanel inPanel) {
    for (int i=0; i<GetNumPanels(); i++) {
      VizPanel panel = GetPanel(i);
      if (panel == inPanel) {
        panel.SetActive(false);
      } else {
        panel.SetActive(true);
        // This runs for every other panel, so the index keeps only the last one visited.
        mActivePanelIndex = i;
      }
    }
    UpdateScatterPlot();
    UpdateClusterViz();
  }

  public void NotifyOnDaysShiftChange(VizPanel inPanel, int newDaysShift) {
    if (mLinkedPanels) {
      for (int i=0; i<GetNumPanels(); i++) {
	VizPanel panel = GetPanel(i);
	if (panel != inPanel) {
	  // Only BinDrawTrapez panels have a days shift. False avoids recomputing bin info, because
	  // NotifyOnBinInfoChange handles that separately.
	  if (panel instanceof BinDrawTrapez) {
	    BinDrawTrapez binTrap = (BinDrawTrapez)panel;
	    binTrap.ChangeDaysShift(newDaysShift, false /* don't update the bin info */);
	  }
	}
      }
    }
  }

  public void NotifyOnBinInfoChange(VizPanel inPanel, int newIntervalInFocus, int focusPeriodLength) {
    if (mLinkedPanels) {
      for (int i=0; i<GetNumPanels(); i++) {
	VizPanel panel = GetPanel(i);
	if (panel != inPanel) {
	  if (panel instanceof BinDrawTrapez) {
	    BinDrawTrapez binTrap = (BinDrawTrapez)panel;
	    binTrap.SyncBinInfoDraw(newIntervalInFocus, true /* update panel */, focusPeriodLength);
	  }
	}
      }
    }
  }
 
  public void DoRepaint(boolean doNotify) {
     for(int i=0; i<GetNumPanels(); i++) {
      VizPanel panel = GetPanel(i);
      panel.DoRepaint(doNotify);
    }
  }

  public void NotifyOnRepaint(VizPanel inPanel) {
    if (mLinkedPanels) {
      for (int i=0; i<GetNumPanels(); i++) {
        // repaint every panel except the one that sent the notification
        VizPanel panel = GetPanel(i);
        if (panel != inPanel) {
          // False stops the other panels from notifying back, which would recurse without end
          // between linked panels.
          panel.DoRepaint(false); 
        }
      }
    }
    UpdateScatterPlot();
  }

  public void NotifyOnUpdateBinSize(VizPanel inPane, int newBinSize) {
    System.out.println("NotifyOnUpdateBinSize: " + newBinSize);
    // ScatterPlots show data based on bins.  Update the data depending on the new bin size
    UpdateScatterPlot();
    // ClusterViews don't adjust based on bin size
  }

  public void NotifyOnClusteringStatusChange(VizPanel inPanel) {
    UpdateClusterViz();
  }

  // Co-dependence of Viz Modules Stuff:

  public void SetIsLinked(boolean inLinkState) {
    mLinkedPanels = inLinkState;
    // If we're switching state to linked, attach the IntervalSelectionVectors of the first panel 
    // with all other panels.  Vise-versa as well.
    if (mLinkedPanels) {
      // Linking makes every panel after the first share panel 0's interval selection vector, so a
      // mark made in any panel shows in all. Panel 0 is the owner and is skipped.
      for (int i=1; i<GetNumPanels(); i++) {
	GetPanel(i).AttachIntervalSelectionVec(GetPanel(0));
      } 
    } else {
      // Unlinking gives panels 1..n their own selection vectors again; panel 0 keeps the one it
      // already had.
      for (int i=1; i<GetNumPanels(); i++) {
	GetPanel(i).ResetIntervalSelectionVec();
      } 
    }
    // False repaints every panel with the new sharing state without each one sending a notify back
    // to the manager.
    DoRepaint(false /* don't trigger an update */);
  }
 
  protected void UpdateScatterPlot() {
    if ((mScatterPlot != null) && (mShowScatterPlot)) {
      // This needs mActivePanelIndex to be a valid index. It is -1 until a panel is added, so
      // GetPanel would throw if the scatter plot is shown before any panel exists.
      VizPanel activePanel = GetPanel(mActivePanelIndex);
      // Series 0 and 1 are the two currencies a panel shows; the scatter plot pairs their bin
      // values as its two axes.
      ArrayList series1 = activePanel.GetBinValues(0,mUseMarkedData);
      ArrayList series2 = activePanel.GetBinValues(1,mUseMarkedData); 
      mScatterPlot.SetValues(series1,activePanel.GetCurrencySeriesIndex(0),
                             series2,activePanel.GetCurrencySeriesIndex(1));
      // make sure that the SP gets the right mark points
      mScatterPlot.DoRepaint(); 			     	
    }
  }

  protected void UpdateClusterViz() {
    if ((mClusterViz != null) && (mShowClusterViewer)) {
      // As with the scatter plot, this needs a panel to have been made active first.
      VizPanel activePanel = GetPanel(mActivePanelIndex);
      mClusterViz.SetClusterAlgo(activePanel.GetClusterUtils());
      mClusterViz.DoRepaint();
    } 
  } 

  public void SetShowScatterPlot(boolean newValue) {
    mShowScatterPlot = newValue;
    // The menu check box is kept in step even when the change comes from code and not from the
    // menu; it must be set before this is called.
    mScatterPlotVizMenuItem.setSelected(newValue);
    if (mShowScatterPlot) {
      // reveal the scatter plot
      JDialog dlg = mScatterPlot.CreateContainerDialog(mOwnerFrame);
      dlg.show();
      mScatterPlot.show();
      // The plot is filled only after mShowScatterPlot is true, because UpdateScatterPlot does
      // nothing while the plot is hidden.
      UpdateScatterPlot(); // put the current data in it
    } else {
      // conceal the scatter plot
      JDialog dlg = mScatterPlot.CreateContainerDialog(mOwnerFrame);
      dlg.hide();
    }
  }

  public void SetShowClusterViewer(boolean newValue) {
    mShowClusterViewer = newValue; 
    mClusterVizMenuItem.setSelected(newValue);
    if (mShowClusterViewer) {
      // reveal the cluster viewer
      JDialog dlg = mClusterViz.CreateContainerDialog(mOwnerFrame);
      dlg.show();
      // Data is loaded before the viewer is shown, so it never draws with a stale algorithm; this
      // needs mShowClusterViewer set first.
      UpdateClusterViz(); // make sure cluster viz gets right data before display
      mClusterViz.show();
    } else { // hiding...
      JDialog dlg = mClusterViz.CreateContainerDialog(mOwnerFrame);
      dlg.hide();
    }
  }

  public void SetScatterPlotUseMarkedData(boolean newValue) {
    mUseMarkedData = newValue;
    UpdateScatterPlot(); // refresh the data with the new setting
  }

}
