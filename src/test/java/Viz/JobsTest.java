/*
 * Drives the window that BinXApplication.main builds, through AppFixture, covering loading,
 * currency pickers and colours, keys and mouse, marking, panel linking, the scatter plot,
 * clustering, the cluster viewer and a hand-built spiral panel. SetUp starts a fresh application
 * for every test and TearDown disposes its frame. Most checks count or locate pixel colours in
 * Snapshot (painted off screen) or Screen (captured from the display). They rest on the first
 * series drawing blue and on red appearing once a second currency is shown.
 */
package Viz;

import static Viz.AppFixture.*;
import static org.junit.Assert.*;

import DataProcess.BinData;
import DataProcess.DataSet;

import UI.ClusterDialog;
import UI.FlagComboBox;
import UI.JMultiLineToolTip;

import Utils.ClusterAlgo;
import Utils.GraphicUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One test for each job of the program, run on the window that BinXApplication.main builds.
 */
public class JobsTest
{
	/**
	 * White is 255 in each channel, and 20% blue coverage leaves red and green at 255 × 0.8 = 204.
	 */
	static final Color LIGHT_MARK = new Color(204, 204, 255); // blue at 20% over white

	AppFixture mApp;
	BinDrawTrapez mTop;
	BinDrawTrapez mBottom;

	@Before
	public void SetUp() throws Exception
	{
		mApp = AppFixture.Start();
		mTop = mApp.mPanels[0];
		mBottom = mApp.mPanels[1];
	}

	@After
	public void TearDown() throws Exception
	{
		mApp.Stop();
	}

	int Marked(BinDrawTrapez panel)
	{
		// Passing true makes GetBinValues return only the marked bins of series 0.
		return panel.GetBinValues(0, true).size();
	}

	JPopupMenu OpenPopup(BinDrawTrapez panel) throws Exception
	{
		// A right press near the top edge opens the popup, which is the first element of the
		// selection path. Hiding it keeps its items reachable for doClick.
		Mouse(panel, MouseEvent.MOUSE_PRESSED, 200, 5, InputEvent.BUTTON3_DOWN_MASK);
		JPopupMenu menu = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
		OnEdt(() -> menu.setVisible(false));
		return menu;
	}

	@Test
	public void StartShowsPanelsToolBarSideControlsAndMenus() throws Exception
	{
		assertTrue(mApp.mFrame.isShowing());
		assertNotNull(mBottom);
		assertTrue(mTop.GetIsActive());
		assertFalse(mBottom.GetIsActive());
		String menus = "";
		for (int i = 0; i < mApp.mFrame.getJMenuBar().getMenuCount(); i++)
			menus += mApp.mFrame.getJMenuBar().getMenu(i).getText() + " ";
		assertEquals("File Marking Views Help ", menus);
		int toolButtons = 0;
		for (Component c : mApp.mFrame.getContentPane().getComponents())
			if (c instanceof JToolBar)
				toolButtons = ((JToolBar)c).getComponentCount();
		// The tool bar is expected to hold exactly three components.
		assertEquals(3, toolButtons);
		int combos = 0, buttons = 0;
		for (Component c : mApp.mControls.getComponents())
		{
			if (c instanceof FlagComboBox)
				combos++;
			else if (c instanceof AbstractButton)
				buttons++;
		}
		assertEquals(2, combos);
		assertEquals(3, buttons); // two colour buttons and the link button
	}

	@Test
	public void OpenDrawsTheFirstCurrencyBinnedByMonthInBothPanels() throws Exception
	{
		// 400 daily rows in the default 30-day bins give 14 bins (13 full, one partial), and the
		// first ends at day 29. Both panels are expected to show CAD first.
		DataSet ds = mApp.Load(400);
		for (BinDrawTrapez panel : mApp.mPanels)
		{
			ArrayList bins = panel.GetBinValues(0, false);
			assertEquals(14, bins.size());
			assertEquals(29, ((BinData)bins.get(0)).mEndIntervalIndex);
			assertEquals(ds.GetSeriesIndexByCode("CAD"), panel.GetCurrencySeriesIndex(0));
			assertTrue(Count(Snapshot(panel), Color.blue) > 14);
		}
	}

	@Test
	public void OpeningAShorterFileReplacesTheBins() throws Exception
	{
		mApp.Load(400);
		// 100 rows give 4 bins (0..29, 30..59, 60..89, 90..99). Nothing from the 400-row file may
		// remain.
		DataSet ds = mApp.Load(100);
		ArrayList bins = mTop.GetBinValues(0, false);
		assertEquals(4, bins.size());
		assertEquals(0, ((BinData)bins.get(0)).mStartIntervalIndex);
		assertEquals(99, ((BinData)bins.get(3)).mEndIntervalIndex);
		// the scatter plot got the new data set too
		mApp.Click("Scatter Plot");
		assertEquals(4, mApp.mMgr.mScatterPlot.mXValues.size());
		// The scatter plot's x range follows series 1 of the newly loaded data set.
		assertEquals(ds.GetSeriesByIndex(1).GetMax(), mApp.mMgr.mScatterPlot.maxX, 0);
	}

	@Test
	public void PickersChooseCurrenciesAndColourReachesPanelsAndScatterPlot() throws Exception
	{
		DataSet ds = mApp.Load(100);
		List combos = new ArrayList();
		for (Component c : mApp.mControls.getComponents())
			if (c instanceof FlagComboBox)
				combos.add(c);
		// As the assertions show, the first picker sets currency 1 of both panels, and index 3 is
		// JPY. The second picker sets currency 2, and index 0 is CHF. JPY values near 100 explain
		// the mean above 100.
		OnEdt(() -> ((FlagComboBox)combos.get(0)).setSelectedIndex(3));
		OnEdt(() -> ((FlagComboBox)combos.get(1)).setSelectedIndex(0));
		assertEquals(ds.GetSeriesIndexByCode("JPY"), mBottom.GetCurrencySeriesIndex(0));
		assertEquals(ds.GetSeriesIndexByCode("CHF"), mTop.GetCurrencySeriesIndex(1));
		assertTrue(((BinData)mTop.GetBinValues(0, false).get(0)).mBinValue > 100);

		// A colour set through the manager must reach the bottom panel and the scatter plot, and
		// it must replace all blue in the top panel.
		OnEdt(() -> mApp.mMgr.SetColorForSeries(0, Color.green));
		assertEquals(Color.green, mBottom.GetColorForSeries(0));
		assertEquals(Color.green, mApp.mMgr.mScatterPlot.mCurrencyColor[0]);
		BufferedImage img = Snapshot(mTop);
		assertEquals(0, Count(img, Color.blue));
		assertTrue(Count(img, Color.green) > 0);
	}

	@Test
	public void NavigationKeysTrianglesAndToolTips() throws Exception
	{
		mApp.Load(400);
		// Down widens bins by one day, so the first bin now ends at day 30; Up undoes this.
		Key(mTop, KeyEvent.VK_DOWN, 0);
		assertEquals(30, ((BinData)mTop.GetBinValues(0, false).get(0)).mEndIntervalIndex);
		Key(mTop, KeyEvent.VK_UP, 0);
		int left = LeftMost(Snapshot(mTop), Color.blue);
		Key(mTop, KeyEvent.VK_RIGHT, 0);
		// Right shifts the drawing 3 px to the left, and Left shifts it back.
		assertEquals(left - 3, LeftMost(Snapshot(mTop), Color.blue));
		Key(mTop, KeyEvent.VK_LEFT, 0);
		assertEquals(left, LeftMost(Snapshot(mTop), Color.blue));

		Key(mTop, KeyEvent.VK_TAB, 0);
		assertTrue(mBottom.GetIsActive());
		assertFalse(mTop.GetIsActive());

		// The tooltip depends on where the mouse is: the bin-size triangle sits 30 px in along the
		// top, and the time-scale triangle sits at the bottom-left corner.
		int x = mTop.mDisplayRegion.x;
		int bottomY = (int)mTop.mDisplayRegion.getMaxY() - 3;
		assertEquals("Change Bin Size", mTop.getToolTipText(
			new MouseEvent(mTop, MouseEvent.MOUSE_MOVED, 0, 0, x + 30, 3, 0, false)));
		assertEquals("Change Time Scale", mTop.getToolTipText(
			new MouseEvent(mTop, MouseEvent.MOUSE_MOVED, 0, 0, x, bottomY, 0, false)));
		assertTrue(mTop.createToolTip() instanceof JMultiLineToolTip);

		// the top triangle sets the bin size to its offset in days
		Mouse(mTop, MouseEvent.MOUSE_PRESSED, x + 30, 3, InputEvent.BUTTON1_DOWN_MASK);
		// Dragging the top triangle to 6 px gives 7-day bins, so the first bin ends at index 6.
		Mouse(mTop, MouseEvent.MOUSE_DRAGGED, x + 6, 3, InputEvent.BUTTON1_DOWN_MASK);
		Mouse(mTop, MouseEvent.MOUSE_RELEASED, x + 6, 3, 0);
		assertEquals(6, ((BinData)mTop.GetBinValues(0, false).get(0)).mEndIntervalIndex);

		// the bottom triangle sets the bin width: 58 bins of 7 days spread from 3 to 8 px
		left = LeftMost(Snapshot(mTop), Color.blue);
		Mouse(mTop, MouseEvent.MOUSE_PRESSED, x, bottomY, InputEvent.BUTTON1_DOWN_MASK);
		Mouse(mTop, MouseEvent.MOUSE_DRAGGED, x + 5, bottomY, InputEvent.BUTTON1_DOWN_MASK);
		Mouse(mTop, MouseEvent.MOUSE_RELEASED, x + 5, bottomY, 0);
		// The first blue column must move left by more than 2 px for each of the 58 bins.
		assertTrue(LeftMost(Snapshot(mTop), Color.blue) < left - 58 * 2);
	}

	@Test
	public void ClickOnABinCentresIt() throws Exception
	{
		mApp.Load(400);
		// Bin 0 moves to the display centre, so the first blue column must land within 5 px of the
		// centre.
		int centre = (int)mTop.mDisplayRegion.getCenterX();
		int left = LeftMost(Snapshot(mTop), Color.blue);
		ClickBin(mTop, 0, 0);
		// bin 0 (days 0 to 29) now sits at the centre, so the series starts there
		int moved = LeftMost(Snapshot(mTop), Color.blue);
		assertTrue(moved > left);
		assertTrue(Math.abs(moved - centre) <= 5);
	}

	@Test
	public void RightDragShowsBinInfoAndCtrlArrowMovesIt() throws Exception
	{
		mApp.Load(400);
		assertEquals(0, Count(Snapshot(mTop), Color.yellow));
		int x = BinX(mTop, 2);
		// A right press and then a drag over bin 2 draw the bin information, including a yellow
		// date label.
		Mouse(mTop, MouseEvent.MOUSE_PRESSED, x, 100, InputEvent.BUTTON3_DOWN_MASK);
		Mouse(mTop, MouseEvent.MOUSE_DRAGGED, x, 100, InputEvent.BUTTON3_DOWN_MASK);
		BufferedImage img = Snapshot(mTop);
		assertTrue(Count(img, Color.yellow) > 0); // the date label
		int label = LeftMost(img, Color.yellow);
		// Ctrl+Right moves the information to the next bin, so the label moves right.
		Key(mTop, KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK);
		assertTrue(LeftMost(Snapshot(mTop), Color.yellow) > label);
	}

	@Test
	public void PopupMenuShowsSecondCurrencyAndSetsBinSize() throws Exception
	{
		mApp.Load(400);
		JPopupMenu menu = OpenPopup(mTop);
		String items = "";
		for (Component c : menu.getComponents())
			items += ((AbstractButton)c).getText() + ",";
		// These are the top-level items in order. "Show Currency 2" and "Week" lie in sub-menus,
		// which Find walks into.
		assertEquals("Data,Bin Information,Cluster bins,View,Bin Size,", items);

		assertEquals(0, Count(Snapshot(mTop), Color.red));
		OnEdt(() -> Find(menu, "Show Currency 2").doClick());
		assertTrue(Count(Snapshot(mTop), Color.red) > 0);

		// "Week" gives 7-day bins, so the first bin is 0..6.
		OnEdt(() -> Find(menu, "Week").doClick());
		assertEquals(6, ((BinData)mTop.GetBinValues(0, false).get(0)).mEndIntervalIndex);
	}

	@Test
	public void MarkingToolAndMarkingMenu() throws Exception
	{
		mApp.Load(400);
		// The marking tool puts the manager in MARK_MODE, where clicks mark bins.
		mApp.Click("marking tool");
		assertEquals(VizPanel.MARK_MODE, mApp.mMgr.GetMode());
		// A plain click marks bin 2. Shift+click on bin 5 extends the mark to bins 2..5 (four
		// bins), and Alt+click on bin 3 removes one, leaving three.
		ClickBin(mTop, 2, 0);
		assertEquals(1, Marked(mTop));
		ClickBin(mTop, 5, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(4, Marked(mTop));
		ClickBin(mTop, 3, InputEvent.ALT_DOWN_MASK);
		assertEquals(3, Marked(mTop));
		assertEquals(0, Marked(mBottom)); // not linked

		mApp.Click("Reverse Marks");
		// Reversing 14 bins with 3 marked leaves 11. Mark All is expected to mark all 14 bins of
		// the bottom panel as well.
		assertEquals(11, Marked(mTop));
		mApp.Click("Mark All");
		assertEquals(14, Marked(mBottom));

		// one box over all bins, gone while marks are hidden
		int shown = Count(Snapshot(mTop), LIGHT_MARK);
		mApp.Click("show / hide marks");
		int hidden = Count(Snapshot(mTop), LIGHT_MARK);
		// Hiding the marks must remove more than 500 light-mark pixels.
		assertTrue(shown > hidden + 500);

		mApp.Click("Clear All");
		assertEquals(0, Marked(mTop));

		// a range begun before a bin size change starts at the day first marked
		ClickBin(mTop, 2, 0); // days 60 to 89
		// The range keeps the day first marked, day 60. After the switch to weeks that day is in
		// week 8 (days 56..62), and the Shift click reaches week 15 (days 105..111), so 8 weeks
		// are marked.
		JPopupMenu menu = OpenPopup(mTop);
		OnEdt(() -> Find(menu, "Week").doClick());
		ClickBin(mTop, 15, InputEvent.SHIFT_DOWN_MASK); // to day 111
		assertEquals(8, Marked(mTop)); // weeks 8 to 15
	}

	@Test
	public void LinkedPanelsShareMarksPanAndBinInfo() throws Exception
	{
		mApp.Load(400);
		// Once linked, the top panel's right drag, centring click and marks must all show in the
		// bottom panel.
		mApp.Click("link panels");
		assertEquals(0, Count(Snapshot(mBottom), Color.yellow));
		Mouse(mTop, MouseEvent.MOUSE_DRAGGED, BinX(mTop, 2), 100, InputEvent.BUTTON3_DOWN_MASK);
		assertTrue(Count(Snapshot(mBottom), Color.yellow) > 0);

		int left = LeftMost(Snapshot(mBottom), Color.blue);
		ClickBin(mTop, 0, 0);
		assertTrue(LeftMost(Snapshot(mBottom), Color.blue) > left);

		mApp.Click("marking tool");
		ClickBin(mTop, 2, 0);
		assertEquals(1, Marked(mBottom));
		// one shared vector is reversed once
		mApp.Click("Reverse Marks");
		// 14 - 1 = 13. Reversing a shared vector twice would have given 1 again.
		assertEquals(13, Marked(mBottom));

		// new data keeps the panels linked
		mApp.Load(100);
		// After new data is loaded, a mark made in the bottom panel still shows in the top one.
		ClickBin(mBottom, 1, 0);
		assertEquals(1, Marked(mTop));

		// A second click unlinks the panels, so the top panel keeps its single mark.
		mApp.Click("link panels");
		ClickBin(mBottom, 2, 0);
		assertEquals(1, Marked(mTop));
	}

	@Test
	public void ScatterPlotShowsActivePanelBinsAndMarkedOnes() throws Exception
	{
		mApp.Load(400);
		ScatterPlotPanel plot = mApp.mMgr.mScatterPlot;
		AbstractButton item = mApp.FindButton("Scatter Plot");
		OnEdt(() -> item.doClick());
		// The plot takes its x values from the top panel's 14 bins of currency 1 and its y values
		// from its currency 2 bins.
		assertTrue(plot.mDlg.isShowing());
		assertEquals(14, plot.mXValues.size());
		assertEquals(mTop.GetBinValues(1, false).size(), plot.mYValues.size());
		assertFalse(Double.isNaN(plot.mCorrSlope));
		assertTrue(plot.mDisplayRegion.getMaxX() < plot.getWidth()); // right edge of the plot shows

		mApp.Click("marking tool");
		ClickBin(mTop, 4, 0);
		// After one bin is marked, Link Marked Data limits the plot to that very BinData object.
		mApp.Click("Link Marked Data");
		assertEquals(1, plot.mXValues.size());
		assertSame(mTop.GetBinValues(0, false).get(4), plot.mXValues.get(0));

		// Closing the dialog must clear the menu item's check; the empty OnEdt lets queued events
		// run first.
		OnEdt(() -> plot.mDlg.setVisible(false));
		OnEdt(() -> {});
		assertFalse(item.isSelected());
	}

	/** Runs the cluster dialog's OK without showing it, then does what DoClustering does next. */
	ArrayList Cluster(BinDrawTrapez panel) throws Exception
	{
		ClusterAlgo algo = panel.GetClusterUtils();
		ArrayList bins = panel.GetBinValues(0, false);
		// The algorithm is reset and then fed the panel's own bins, together with the series
		// behind its currency 1.
		algo.Reset();
		algo.SetData(mApp.mDataSet, bins, mApp.mDataSet.GetSeriesByIndex(panel.GetCurrencySeriesIndex(0)));
		ClusterDialog[] dlg = { null };
		OnEdt(() -> {
			dlg[0] = new ClusterDialog(mApp.mFrame, algo);
			Find(dlg[0].getContentPane(), "OK").doClick();
		});
		// Waits up to 10 s for the worker, because GetWasCancelled stays true until OK has gone
		// through.
		for (int i = 0; i < 200 && dlg[0].GetWasCancelled(); i++)
			Thread.sleep(50);
		assertFalse(dlg[0].GetWasCancelled());
		// ClassifyBins writes IDs into the panel's own BinData objects before the repaint and the
		// manager notification.
		OnEdt(() -> {
			algo.ClassifyBins(bins);
			panel.DoRepaint(false);
			mApp.mMgr.NotifyOnClusteringStatusChange(panel);
		});
		return bins;
	}

	Set ClusterIds(ArrayList bins)
	{
		Set ids = new HashSet();
		for (Object b : bins)
			ids.add(((BinData)b).mClusterID);
		return ids;
	}

	@Test
	public void ClusteringColoursBinsAndNumClustersRecutsTheTree() throws Exception
	{
		mApp.Load(400);
		ArrayList bins = Cluster(mTop);
		// The default of five clusters gives five distinct IDs across the 14 bins, and cluster 1's
		// colour must be drawn.
		assertEquals(5, ClusterIds(bins).size());
		assertTrue(Count(Snapshot(mTop), GraphicUtils.GetColorForCluster(1)) > 0);

		JPopupMenu menu = OpenPopup(mTop);
		// The popup item "3" recuts the tree to three clusters without another dialog run.
		OnEdt(() -> Find(menu, "3").doClick());
		assertEquals(3, ClusterIds(mTop.GetBinValues(0, false)).size());
	}

	@Test
	public void ClusterViewerStepsThroughClusters() throws Exception
	{
		mApp.Load(400);
		Cluster(mTop);
		ClusterVizPanel viewer = mApp.mMgr.mClusterViz;
		mApp.Click("Cluster Viewer");
		// Screen waits for pending events and paints, so the dialog is really showing before it is
		// checked.
		Screen(viewer);
		assertTrue(viewer.mDlg.isShowing());
		assertSame(mTop.GetClusterUtils(), viewer.mClusterAlgo);
		assertTrue(Count(Snapshot(viewer), Color.blue) > 0);

		// The right button moves to cluster 1, drawn red. Two Left clicks go to cluster 0 and then
		// wrap round to 4, the last of five clusters.
		OnEdt(() -> viewer.rightButton.doClick());
		assertEquals(1, viewer.mClusterInView);
		assertTrue(Count(Snapshot(viewer), Color.red) > 0);
		OnEdt(() -> viewer.leftButton.doClick());
		OnEdt(() -> viewer.leftButton.doClick());
		assertEquals(4, viewer.mClusterInView); // wraps to the last cluster

		// The Left key shifts the view by one interval.
		Key(viewer, KeyEvent.VK_LEFT, 0);
		assertEquals(1, viewer.mIntervalShift);

		// the mouse on the last point shows that point's value: its guide meets the value axis there
		Screen(viewer);
		ClusterAlgo algo = viewer.mClusterAlgo;
		double[] values = ((ClusterAlgo.Cluster)algo.ExtractClusters().get(viewer.mClusterInView)).mValues;
		Rectangle region = viewer.mDisplayRegion;
		// Points are spaced by the region width over the point count, at least 3 px apart. The
		// last value is mapped onto the series min..max range and measured up from the region's
		// bottom.
		int leap = Math.max(3, region.width / values.length);
		int lastX = region.x + viewer.mIntervalShift * 3 + (values.length - 1) * leap; // 3 px dots
		double ratio = (values[values.length - 1] - algo.GetSeriesMinValue())
			/ (algo.GetSeriesMaxValue() - algo.GetSeriesMinValue());
		int lastY = (int)(region.getMaxY() - region.height * ratio);
		// The mouse sits 1 px right of the last point. Its light grey guide must reach 2 px left
		// of the region at that point's height.
		OnEdt(() -> viewer.DrawPointInfo(new Point(lastX + 1, region.y + 5)));
		assertEquals(Color.lightGray.getRGB(), Screen(viewer).getRGB(region.x - 2, lastY));
	}

	/** 1 for cyan drawn over white, at any coverage of half or more. */
	static int Cyan(int rgb)
	{
		// Low 16 bits all set means green and blue are 255. Red under 128 means cyan covers more
		// than half of the white.
		return (rgb & 0xFFFF) == 0xFFFF && (rgb >> 16 & 0xFF) < 128 ? 1 : 0;
	}

	@Test
	public void SpiralPanelDrawsFirstSeriesAndAnswersKeys() throws Exception
	{
		// Built by hand: panel type 2, which is expected to be a BinDrawSpiral, a scatter plot the
		// manager needs, and a null-layout frame with the panel at 800x250.
		VizPanelMgr mgr = new VizPanelMgr();
		JFrame[] frame = { null };
		OnEdt(() -> {
			mgr.AddPanel(2);
			mgr.SetScatterPlotPanel(new ScatterPlotPanel(), new JCheckBoxMenuItem());
			frame[0] = new JFrame();
			frame[0].getContentPane().setLayout(null);
			mgr.AttachToUI(frame[0], null, null);
			mgr.GetPanel(0).setBounds(0, 0, 800, 250);
			frame[0].getContentPane().add(mgr.GetPanel(0));
			frame[0].setSize(820, 300);
			frame[0].setVisible(true);
		});
		try
		{
			VizPanel spiral = mgr.GetPanel(0);
			assertTrue(spiral instanceof BinDrawSpiral);
			assertEquals(0, Count(Snapshot(spiral), Color.blue));
			DataSet ds = new DataSet();
			ds.ReadDataFile(WriteCsv(700).getPath());
			OnEdt(() -> mgr.SetData(ds));
			// new data is drawn on the screen
			BufferedImage img = Screen(spiral);
			assertTrue(Count(img, Color.blue) > 0);
			// Only the first series is drawn, so there must be no red.
			assertEquals(0, Count(img, Color.red));
			// July's spoke lies where the spiral puts day 181: left of the centre, just above it
			img = Snapshot(spiral);
			// Counts cyan pixels in a strip 255..265 px left of the centre (400,125), 1..12 px
			// above and below the centre line.
			int above = 0, below = 0;
			for (int x = 400 - 265; x <= 400 - 255; x++)
				for (int dy = 1; dy <= 12; dy++)
				{
					above += Cyan(img.getRGB(x, 125 - dy));
					below += Cyan(img.getRGB(x, 125 + dy));
				}
			assertTrue(above > 0);
			assertEquals(0, below);

			int outer = LeftMost(img, Color.cyan);
			// Two Down presses shrink the spiral, so its leftmost cyan moves right. The 2 key adds
			// the second series in red.
			Key(spiral, KeyEvent.VK_DOWN, 0);
			Key(spiral, KeyEvent.VK_DOWN, 0);
			assertTrue(LeftMost(Snapshot(spiral), Color.cyan) > outer); // smaller spiral
			Key(spiral, KeyEvent.VK_2, 0);
			assertTrue(Count(Snapshot(spiral), Color.red) > 0);
		}
		finally
		{
			// This frame is not the fixture's, so it is disposed here even when an assertion
			// fails.
			OnEdt(() -> frame[0].dispose());
		}
	}
}
