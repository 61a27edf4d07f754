package Viz;

import DataProcess.DataSet;
import DataProcess.ToolConfiguration;

import UI.JMultiLineToolTip;
import UI.UIControls;

import Utils.ClusterAlgo;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

/**
 * VizPanel is the base class for any graphical object that visualizes a DataSet object.
 * This visualization will typically be done using Java2D graphics primitives.
 *
 */
public abstract class VizPanel extends JPanel implements MouseListener, MouseMotionListener, VizPanelControl
{
	protected JFrame mOwnerFrame = null;
	protected DataSet mDataSet = null;
	protected ToolConfiguration mConfig = null;
	protected UIControls mUIControls = null;
	protected boolean mIsActive = false;
	protected VizPanelMgr mVizPanelMgr = null;
	protected Rectangle mDisplayRegion;
	/**
	 * Shared by reference between linked panels through AttachIntervalSelectionVec, so a change
	 * made by one panel is seen by the others.
	 */
	protected boolean[] mIntervalSelectionVec; //one flag per interval of the data set
	
	/*
	 * VizPanel's mouse modes - subclasses decide how to handle mouse input in each mode.
	 * NAV_MODE - navigation
	 * MARK_MODE - marking
	 */
 	public static final int NAV_MODE = 0, MARK_MODE = 1;
 	/**
 	 * Holds NAV_MODE or MARK_MODE; SetMode stores any value without checking it.
 	 */
 	protected int mMode = NAV_MODE;
	
	protected abstract void HandleMousePressed(MouseEvent e);
	protected abstract void HandleMouseMoved(MouseEvent e);
	protected abstract void HandleMouseDragged(MouseEvent e);
	protected abstract void HandleMouseReleased(MouseEvent e);		
	
	/**
	 * Return the BinData's that the VizPanel's component (i.e., line graph, histogram) derives from in order
	 * to properly graph itself
	 * @param seriesIndex - index of currency line to get
	 * @param normalized - whether normalized values are wanted
	 * @return - BinData's of the series
	 */
	public abstract ArrayList GetBinValues(int seriesIndex, boolean normalized);
	public abstract int GetCurrencySeriesIndex(int currencyIndex);	
	
	public abstract ClusterAlgo GetClusterUtils();
	
	public void SetData(DataSet inDataSet)
	{
		this.mDataSet = inDataSet;
		// The selection vector is rebuilt before repainting so its length matches the new data
		// set's interval count.
		this.ResetIntervalSelectionVec();
		this.DoRepaint(false);
	}
	
	public void AttachToUI(JFrame ownerFrame, DataSet inDataSet, UIControls inCtrls)
	{
		this.mOwnerFrame = ownerFrame;
		this.mDataSet = inDataSet;
		this.mUIControls = inCtrls;
	
		this.setBorder(BorderFactory.createLineBorder(Color.black));
			
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		ToolTipManager.sharedInstance().registerComponent(this);
	}
	
	public void RegisterVizMgr(VizPanelMgr inMgr) { this.mVizPanelMgr = inMgr; }
	
	public void mousePressed(MouseEvent e)
	{
		// Pressing a panel makes it the active one in the manager before the subclass handles the
		// press. RegisterVizMgr must have been called first.
		this.requestFocus();
		this.mVizPanelMgr.RequestActivePanel(this);
		HandleMousePressed(e);
	}
	
	public void mouseMoved(MouseEvent e)
	{
		HandleMouseMoved(e);
	}
	
	public void mouseDragged(MouseEvent e)
	{
		HandleMouseDragged(e);
	}	
	
	public void  mouseReleased(MouseEvent e)
	{
		HandleMouseReleased(e);
	}
	public void mouseEntered(MouseEvent e)
	{
		this.requestFocus();
	}
	public void mouseExited(MouseEvent e)
	{
	}
	public void mouseClicked(MouseEvent e)
	{
		
	}	
	
	public void SetActive(boolean active)
	{
		this.mIsActive = active;
	}
	public boolean GetIsActive()
	{
		return mIsActive;
	}
	
	
	/**
	 * Tooltips use the multi-line tooltip type so that multi-line text can be shown.
	 */
	public JToolTip createToolTip()
	{
		return new JMultiLineToolTip();
	}
	
	
	public int GetMode() { return mMode; }
	
	public void SetMode(int newMode)
	{
		this.mMode = newMode;
	}
	public void SetIsLinked(boolean inLinkState) {}
	//share the other panel's interval selection vector with this panel
	public void AttachIntervalSelectionVec(VizPanel other)
	{
		this.mIntervalSelectionVec = other.mIntervalSelectionVec;
	}		
	
	public void ResetIntervalSelectionVec()
	{
		// With no data set attached, the existing vector is kept unchanged.
		if (this.mDataSet != null)
			mIntervalSelectionVec = new boolean[this.mDataSet.GetNumIntervals()];
	}	
	
	public abstract void CurrencySelectionChanged(int currencyIndex, String currencyLongLabel); 
	public abstract void ShowSecondCurrencyChanged(boolean show); 
	public abstract void OverlaySecondCurrencyChanged(boolean overlay); 

	public abstract void DisplayStdDevChanged(boolean display);
	
	public abstract void DisplayMinMaxChanged(boolean display);
	
	public abstract void ConnectLinesChanged(boolean connect); 
	
	public abstract void ShowBinSize(boolean show);
	public abstract void ShowMarksChanged(boolean show);
	
	public abstract void MarkAll();
	public abstract void ClearAllMarks();
	public abstract void ReverseMarks();	
	
	//series color accessors
	public abstract Color GetColorForSeries(int seriesIndex);
	public abstract void SetColorForSeries(int seriesIndex, Color color);	
	public abstract void DoRepaint(boolean doRepaint);
	public abstract void Init();	
}
