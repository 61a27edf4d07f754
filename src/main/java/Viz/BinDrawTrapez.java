/*
 * Draws one or two binned time series, picked by currency code, as a strip of bin markers above a
 * compressed full-range timeline, joined by trapezoid lines so each bin can be traced to the span
 * of days it covers. PaintBufferedImg renders the chart into buffer slot 0 and records a BinMarker
 * per visible bin. DrawBinInfo then copies slot 0 into slot 1 and overlays the focused bin's
 * value, dates and span, and the screen is blitted from the last filled slot. Keys, mouse handlers
 * and popup commands change shared view state (bin size in days, pixels per bin, day shift, flags,
 * interval marks), then repaint either at once through DoRepaint or ChangeDaysShift, or later
 * through ForceRepaint. Hit tests, highlighting and bin info read the marker vectors filled during
 * painting, and many changes are reported to mVizPanelMgr through its Notify methods.
 */
package Viz;

import DataProcess.BinData;
import DataProcess.TimeSeries;

import UI.ClusterDialog;

import Utils.ClusterAlgo;
import Utils.GraphicUtils;

import java.awt.AlphaComposite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Listens to its own key presses and popup-menu actions; the fields below are shared by painting,
 * hit testing and input handling.
 */
public class BinDrawTrapez extends VizPanel implements java.awt.event.KeyListener,ActionListener {
	
	// boolean flags
	private boolean showSecondSeries = false;
	private boolean showMonthTicks = true;
	private boolean showBinSize = true;
	private boolean showNumBins = false;
	private boolean superimpose = false;
	private boolean showStdDev = false;
	private boolean showMaxMin = false;
	private boolean showFullToolTip = false;
	private boolean showTickLines = true;
	private boolean showConnectingLines = true;
	private boolean showMarkup = true;
	private boolean drawYAxis = false;
	private boolean drawFullBinInfo = false; 
	private boolean drawClusters = true; 
	private boolean drawValueTicks = false; 
	/**
	 * When true, paintComponent rebuilds the buffered chart before blitting; ForceRepaint sets it
	 * and paintComponent clears it after rebuilding.
	 */
	private boolean mForceRepaint = true; 

	/**
	 * Currency codes for series 0 and 1, resolved to dataset series with GetSeriesIndexByCode on
	 * each use; CurrencySelectionChanged writes them with a 1-based series number.
	 */
	private String[] mCurrency = { "CAD", "JPY" };

	/**
	 * Baseline y of the first series: a bin with normalized value v is drawn at topChartY - v *
	 * barHeight, so bars grow upward from here.
	 */
	final int topChartY = 150;
	/**
	 * Pixel height of a normalized value of 1 when a single chart uses the full height.
	 */
	final double maxBarHeight = 145;
	/**
	 * Current vertical scale; PaintBufferedImg drops it to 72 when two series are stacked so both
	 * fit above the baseline, and the two series toggles restore maxBarHeight.
	 */
	private double barHeight = maxBarHeight;
	/**
	 * PaintBufferedImg divides by this, so it must stay at least 1.
	 */
	private int numDaysInBin = 30; // week = 7; month = approx 30; year = approx 365;
	private int numBins = 0;
	/**
	 * Horizontal pixel step between adjacent bins; the time-scale drag sets it to 3 through 23.
	 */
	private int binWidth = 3;
	/**
	 * Width of the 3-pixel-high bar drawn for each bin, independent of the bin spacing.
	 */
	private int drawBinWidth = 3;
	/**
	 * Evaluated once at construction, giving 1 for the default width of 3; bars span x - 1 to x +
	 * 1 around the bin position.
	 */
	private int half_BinWidth = drawBinWidth/ 2;
	/**
	 * Y of the compressed full-range timeline where year labels sit and where the trapezoid lines
	 * from the bins end.
	 */
	private int yLabels = 200;
	private int xLabels = 0;
	/**
	 * Pixel form of mDaysShift, recomputed at every paint from whole bins of shift.
	 */
	private int mShiftX = 0;
	/**
	 * Pan offset in days; a positive value moves the bin strip to the right, bringing earlier bins
	 * into view.
	 */
	private int mDaysShift = 0;
	/**
	 * Marker index of the last bin whose info DrawBinInfo drew.
	 */
	private int mLastDrawnInfoBinIndex = -1;
	private int mDrawnBinInfoInterval = -1; // start interval of the bin whose info is drawn.
	/**
	 * Pointer position that last produced a bin-info overlay, or null when the overlay was driven
	 * by an interval index.
	 */
	private Point mBinInfoHotSpot;
	/**
	 * Last pointer position seen while dragging.
	 */
	private Point mMousePos;
	private Point mStartDragMousePos; // Point where a control drag started from.
	private int mMouseDragStartBinIndex = -1;
	private BinMarker mLastMarker = null; // Bin at which mouse marking started.
	/**
	 * Downward triangle at the top edge whose horizontal position shows the bin size; rebuilt each
	 * paint and used for drag starts and tooltips.
	 */
	private java.awt.Polygon mBinSizeControlBounds = null;
	/**
	 * True between a press on the bin-size triangle and the next mouse release.
	 */
	private boolean mBinSizeControlDragMode = false;
	/**
	 * Upward triangle at the bottom edge whose position shows the pixel width per bin; rebuilt
	 * each paint.
	 */
	private java.awt.Polygon mTimeScaleControlBounds = null;
	private boolean mTimeScaleControlDragMode = false;
	/**
	 * Drawing colour of series 0 and 1; lighter variants are derived for connecting and min/max
	 * lines.
	 */
	java.awt.Color[] mCurrencyColor = {java.awt.Color.blue, java.awt.Color.red};
	/**
	 * Cache keys for binValues1 and binValues2: the bin size in days and the dataset series index
	 * each list was computed with, -1 before the first computation.
	 */
	private int[] binValuesBinSize = {-1,-1}; 
	private int[] binValuesCurrencySeriesIndex = {-1,-1}; 
	/**
	 * Distance from mRightX to where bin value labels are written; PaintBufferedImg accumulates it
	 * from the widest value-tick label plus padding, and region adjustment subtracts it from the
	 * region width.
	 */
	int mTickLabelShift = 0;
	/**
	 * Clustering state for series 0's bins; reset whenever those bins are recomputed.
	 */
	ClusterAlgo mClusteringUtils = new ClusterAlgo();
	/**
	 * Bin lists (BinData elements) for series 0 and 1 as last stored by PaintBufferedImg;
	 * binValues2 is null while the second series is hidden.
	 */
	private java.util.ArrayList binValues1;
	private java.util.ArrayList binValues2;
	
	/**
	 * Screen position and hit area of one drawn bin, built during painting so pointer positions
	 * and intervals can be mapped back to bins.
	 */
	private class BinMarker {
		/**
		 * Bin column binWidth wide, reaching 8 pixels above and below the 3-pixel bar, used when a
		 * hit test requires vertical proximity.
		 */
		public java.awt.Rectangle mBounds = new java.awt.Rectangle();
		public int mYCoord = -1;
		public int mXCoord = -1;
		/**
		 * Position of the bin in the full bin list, which differs from the marker's position in
		 * its vector once bins are clipped at the left edge.
		 */
		public int mBinIndex = -1;
		public BinData mBinData = null;
		public boolean mNoDataAvailable = false; // true, if the bin has no data.
	}
	
	/**
	 * Markers for the visible bins of each series, in left-to-right order and rebuilt on every
	 * paint; a vector index is what GetBinIndexFromPoint returns, and both vectors have equal
	 * length whenever the second series is drawn, since both loops clip the same x positions.
	 */
	private java.util.Vector mBinMarkerVec1 = null;
	private java.util.Vector mBinMarkerVec2 = null;
	/**
	 * Hit rectangles of the year labels; element i belongs to the label for days from 365 * i,
	 * which HandleMousePressed relies on when centring a clicked year.
	 */
	private java.util.Vector mYearLabelTriggers = new java.util.Vector();
	/**
	 * Left and right ends of the bin strip clamped to the display region; used for hit testing and
	 * as the anchor of value ticks and labels.
	 */
	private int mLeftX;
	private int mRightX;
	/**
	 * Built lazily by CreatePopupMenu and then reused, so check-box states persist between
	 * openings.
	 */
	private JPopupMenu mPopupMenu = null;
	/**
	 * Radio items for the cluster count; enabled only after clustering has been applied, and
	 * disabled again when series 0's bins are recomputed.
	 */
	private JMenu mSetNumClustersMenu = null;
	
	// PopUp Menu Lables
	private static String SHOW_CURR_2 = "SHOW_CURR_2";
	private static String OVERLAY_CURR_2 = "OVERLAY_CURR_2";
	private static String SHOW_STDDEV = "SHOW_STDDEV";
	private static String SHOW_MINMAX = "SHOW_MINMAX";
	private static String CONNECT_LINES = "CONNECT_LINES";
	private static String SHOW_BINSIZE = "SHOW_BINSIZE";
	private static String SHOW_NUMBINS = "SHOW_NUMBINS";
	private static String SHOW_TICKS = "SHOW_TICKS";
	private static String SHOW_FULL_INFO = "SHOW_FULL_INFO";
	private static String CLUSTER_BINS = "CLUSTER_BINS";
	/**
	 * Entry i selects i + 2 clusters, covering 2 through 8.
	 */
	private static String[] clusterSizeCmds = {"NUM_CLUSTERS_2", "NUM_CLUSTERS_3", "NUM_CLUSTERS_4","NUM_CLUSTERS_5","NUM_CLUSTERS_6","NUM_CLUSTERS_7","NUM_CLUSTERS_8"};

	/**
	 * Bin-size commands; the suffix is the target size in days handed to ChangeBinSizeAnim.
	 */
	private static String SET_BINSIZE_1 = "SET_BINSIZE_1";
	private static String SET_BINSIZE_7 = "SET_BINSIZE_7";
	private static String SET_BINSIZE_30 = "SET_BINSIZE_30";
	private static String SET_BINSIZE_90 = "SET_BINSIZE_90";
	private static String SET_BINSIZE_365 = "SET_BINSIZE_365";

	/**
	 * Slot 0 holds the rendered chart, slot 1 the chart plus the bin-info overlay; the array is
	 * created on first use by createGraphics2D.
	 */
	private BufferedImage[] bimg = null;
	
	public BinDrawTrapez() {
		super();
		addKeyListener(this); // need to take in Keyboard events. 
		setFocusTraversalKeysEnabled(false); // so Tab reaches keyPressed.
	}

	public void SetData(DataProcess.DataSet inDataSet) {
		// New data drops the cached bins, so ComputeBins recomputes them.
		binValues1 = binValues2 = null;
		super.SetData(inDataSet);
	}
	
	/**
	 * Builds the popup once; the initial check states match the defaults of the flags they toggle,
	 * and re-adding the View submenu does not duplicate it, since an AWT container removes a
	 * component from its current parent before adding it.
	 */
	private JPopupMenu CreatePopupMenu() {
		if (mPopupMenu == null) {
			mPopupMenu = new JPopupMenu("BinX Menu");
			JCheckBoxMenuItem menuItem = null;
			JMenu dataSubMenu = new JMenu("Data");
			
			menuItem = new JCheckBoxMenuItem("Show Currency 2");
			menuItem.setActionCommand(SHOW_CURR_2);
			menuItem.addActionListener(this);
			dataSubMenu.add(menuItem);

			menuItem = new JCheckBoxMenuItem("Overlay graphs");
			menuItem.setActionCommand(OVERLAY_CURR_2);
			menuItem.addActionListener(this);
			dataSubMenu.add(menuItem);
			mPopupMenu.add(dataSubMenu);

			JMenu infoSubMenu = new JMenu("Bin Information");
			menuItem = new JCheckBoxMenuItem("Show Std Dev");
			menuItem.setActionCommand(SHOW_STDDEV);
			menuItem.addActionListener(this);
			infoSubMenu.add(menuItem);

			menuItem = new JCheckBoxMenuItem("Show Min / Max");
			menuItem.setActionCommand(SHOW_MINMAX);
			menuItem.addActionListener(this);
			infoSubMenu.add(menuItem);
			mPopupMenu.add(infoSubMenu);

			JMenu clusterMenu = new JMenu("Cluster bins");
			JMenuItem auxMenuItem = new JMenuItem("Cluster bins");
			auxMenuItem.setActionCommand(CLUSTER_BINS);
			auxMenuItem.addActionListener(this);
			clusterMenu.add(auxMenuItem);
			mSetNumClustersMenu = new JMenu("Num Clusters");
			{
				javax.swing.ButtonGroup clusterSizeGroup = new javax.swing.ButtonGroup();

				for (int i = 0; i < clusterSizeCmds.length; ++i) {
					JRadioButtonMenuItem radMenuItem = new JRadioButtonMenuItem(Integer.toString(i + 2)); // 2, 3, 4, ...
					radMenuItem.setActionCommand(clusterSizeCmds[i]);
					radMenuItem.addActionListener(this);

					// also select current size as checked
					if (i + 2 == mClusteringUtils.GetNumClusters()) {
						radMenuItem.setSelected(true);
					}

					clusterSizeGroup.add(radMenuItem);
					mSetNumClustersMenu.add(radMenuItem);
				}
			}

			// Disable the cluster management menu, till the data is set.
			mSetNumClustersMenu.setEnabled(false);
			clusterMenu.add(mSetNumClustersMenu);
			mPopupMenu.add(clusterMenu);

			JMenu viewSubMenu = new JMenu("View");
			menuItem = new JCheckBoxMenuItem("Connect data points");
			menuItem.setActionCommand(CONNECT_LINES);
			menuItem.setSelected(true);
			menuItem.addActionListener(this);
			viewSubMenu.add(menuItem);

			menuItem = new JCheckBoxMenuItem("Bin size");
			menuItem.setSelected(true);
			menuItem.setActionCommand(SHOW_BINSIZE);
			menuItem.addActionListener(this);
			viewSubMenu.add(menuItem);

			menuItem = new JCheckBoxMenuItem("Number of bins");
			menuItem.setSelected(false);
			menuItem.setActionCommand(SHOW_NUMBINS);
			menuItem.addActionListener(this);
			viewSubMenu.add(menuItem);
			mPopupMenu.add(viewSubMenu);

			menuItem = new JCheckBoxMenuItem("Bin Info");
			menuItem.setActionCommand(SHOW_FULL_INFO);
			menuItem.addActionListener(this);
			viewSubMenu.add(menuItem);
			mPopupMenu.add(viewSubMenu);

			menuItem = new JCheckBoxMenuItem("Ticks");
			menuItem.setActionCommand(SHOW_TICKS);
			menuItem.addActionListener(this);
			viewSubMenu.add(menuItem);
			mPopupMenu.add(viewSubMenu);

			JMenu sizeSubMenu = new JMenu("Bin Size");
			JMenuItem regMenuItem = new JMenuItem("1 Day");
			regMenuItem.setActionCommand(SET_BINSIZE_1);
			regMenuItem.addActionListener(this);
			sizeSubMenu.add(regMenuItem);

			regMenuItem = new JMenuItem("Week");
			regMenuItem.setActionCommand(SET_BINSIZE_7);
			regMenuItem.addActionListener(this);
			sizeSubMenu.add(regMenuItem);

			regMenuItem = new JMenuItem("Month");
			regMenuItem.setActionCommand(SET_BINSIZE_30);
			regMenuItem.addActionListener(this);
			sizeSubMenu.add(regMenuItem);

			regMenuItem = new JMenuItem("Quarter");
			regMenuItem.setActionCommand(SET_BINSIZE_90);
			regMenuItem.addActionListener(this);
			sizeSubMenu.add(regMenuItem);

			regMenuItem = new JMenuItem("Year");
			regMenuItem.setActionCommand(SET_BINSIZE_365);
			regMenuItem.addActionListener(this);
			sizeSubMenu.add(regMenuItem);

			mPopupMenu.add(sizeSubMenu);

			add(mPopupMenu);
		}

		return mPopupMenu;
	} 

	// Implementation of ActionListener Interface.
	// For PopUp menus events.
	public void actionPerformed(ActionEvent e) {
		// Each registered source is a JMenuItem, so the cast holds; the three groups below are all
		// checked, but since every command string differs an event matches at most one branch.
		JMenuItem source = (JMenuItem) (e.getSource());

		if (e.getActionCommand() ==SHOW_CURR_2 ) {
			JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
			ShowSecondCurrencyChanged(cbItem.isSelected());
		}
		else
			if (e.getActionCommand() == OVERLAY_CURR_2) {
				JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
				OverlaySecondCurrencyChanged(cbItem.isSelected());
			}
			else
				if (e.getActionCommand() == SHOW_STDDEV) {
					JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
					DisplayStdDevChanged(cbItem.isSelected());
				}
				else
					if (e.getActionCommand() == SHOW_MINMAX) {
						JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
						DisplayMinMaxChanged(cbItem.isSelected());
					}
					else
						if (e.getActionCommand() == CONNECT_LINES) {
							JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
							ConnectLinesChanged(cbItem.isSelected());
						} else if (e.getActionCommand() == SHOW_BINSIZE) {
							JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
							ShowBinSize(cbItem.isSelected());
						}
						else
							if (e.getActionCommand() == SHOW_NUMBINS) {
								JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
								showNumBins = cbItem.isSelected();
								// Repaints at once; only the label beside the bin-size triangle
								// changes.
								DoRepaint(false);
							}
							else
								 if (e.getActionCommand() == CLUSTER_BINS) {
									DoClustering();
								}
								else
									if (e.getActionCommand() == SHOW_FULL_INFO) {
										JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
										drawFullBinInfo = cbItem.isSelected();
										if (drawFullBinInfo) {
											// Full bin info is printed in a 40-pixel left margin,
											// so the display region is rebuilt with that margin.
											SetDisplayRegionForBinFullBinInfo();
										} else {
											SetDefaultDisplayRegion();
										} 
										DoRepaint(false);
									}
									else
										if (e.getActionCommand() == SHOW_TICKS) {
											JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) source;
											drawValueTicks = cbItem.isSelected();

											// Value tick labels need room right of the strip, so
											// the region width is recomputed after toggling them.
											AdjustDisplayRegion(); 

											DoRepaint(false);
										}

			// Look for Bin Size changes.
			if (e.getActionCommand() == SET_BINSIZE_1) {
				ChangeBinSizeAnim(1);
			}
			else
				if (e.getActionCommand() == SET_BINSIZE_7) {
					ChangeBinSizeAnim(7);
				}
				else
					if (e.getActionCommand() == SET_BINSIZE_30) {
						ChangeBinSizeAnim(30);
					}
					else
						if (e.getActionCommand() == SET_BINSIZE_90) {
							ChangeBinSizeAnim(90);
						}
						else
							if (e.getActionCommand() == SET_BINSIZE_365) {
								ChangeBinSizeAnim(365);
							}

			// Handle change in Number of Clusters.
			for (int i = 0 ; i  < clusterSizeCmds.length; ++i) {
				// The command at index i sets i + 2 clusters, e.g. NUM_CLUSTERS_4 at index 2 gives
				// 4.
				if( e.getActionCommand() == clusterSizeCmds[i]){
					ChangeNumClusters (i + 2);
				}
			}
	}	


	/**
	 * Prefers slot 1, the chart with bin info, and falls back to slot 0; bimg must already exist,
	 * and the result is null only when both slots are empty.
	 */
	private BufferedImage GetFinalBufferedImage () {
		BufferedImage ret = null; 

		// Going through the buffered image array from last to first.
		// look for last non-null entry. 
		for (int i = bimg.length - 1; i >= 0; --i) {
			if (bimg[i] != null) {
				ret = bimg[i];
				break;
			}
		}
		return ret;
	}


	/**
	 * Returns the cached list for the series when it is present and both cache keys still match;
	 * otherwise bins the series afresh and records the new keys. The new list is only returned,
	 * not stored: PaintBufferedImg assigns it to binValues1 or binValues2. Because a cache hit
	 * returns the very list being drawn, callers that change its elements change the chart.
	 */
	private java.util.ArrayList ComputeBins(int currencyIndex, int binSize) {

		java.util.ArrayList binValues = null;

		int seriesIndex = mDataSet.GetSeriesIndexByCode(mCurrency[currencyIndex]);

		// choose the right binValues
		if (currencyIndex == 0)
			binValues = binValues1;
		else
			binValues = binValues2;

		// Values already computed?
		if (binValues == null ||
				binValuesBinSize[currencyIndex] != binSize ||
				binValuesCurrencySeriesIndex[currencyIndex] != seriesIndex) {

			binValues = mDataSet.GetSeriesByIndex(seriesIndex).ComputeBins(binSize);

			// Update the cached status
			binValuesBinSize[currencyIndex] = binSize;
			binValuesCurrencySeriesIndex[currencyIndex] = seriesIndex;

			// Reset the cluster utils, since currency is changing.
			if (currencyIndex == 0) {
				mClusteringUtils.Reset();
				if (mSetNumClustersMenu != null) {
					mSetNumClustersMenu.setEnabled(false);
				}

				// Handle cluster Status change. 
				mVizPanelMgr.NotifyOnClusteringStatusChange(this);
			}

		}

		return binValues;
	}

	/**
	 * Lazily creates the two-slot array, replaces the image in the requested slot when it is
	 * missing or the panel size changed, and returns a new graphics cleared to white; callers
	 * dispose it.
	 */
	private java.awt.Graphics2D createGraphics2D(int imgIndex, int w, int h) {
		java.awt.Graphics2D g2 = null;
		if(bimg == null) {
			bimg = new BufferedImage[2];
			bimg[0] = bimg[1] = null;
		}

		if (bimg[imgIndex] == null || 
				bimg[imgIndex].getWidth() != w || 
				bimg[imgIndex].getHeight() != h)
			bimg[imgIndex] = (BufferedImage) createImage(w,h);

		g2 = bimg[imgIndex].createGraphics();
		g2.setBackground(java.awt.Color.white);
		g2.clearRect(0, 0, w, h);
		return g2;
	}

	/**
	 * Rebuilds slot 0 from scratch (border, year ticks, value ticks, both series, markers and
	 * controls), then regenerates slot 1 so the bin-info overlay follows the new chart. Nothing
	 * reaches the screen here; callers blit or rely on paintComponent.
	 */
	private void PaintBufferedImg() {

		// Do nothing, if data set not avialable.
		if (mDataSet == null) {
			return;
		}

		// Integer division keeps the shift to whole bins: 45 days with 30-day bins and binWidth 3
		// gives 45 / 30 = 1 bin, i.e. 3 pixels.
		mShiftX = mDaysShift / numDaysInBin * binWidth;

		Dimension d = getSize();
		java.awt.Graphics2D g2 = createGraphics2D(0, d.width, d.height);
		g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, 
				java.awt.RenderingHints.VALUE_ANTIALIAS_ON);

		boolean drawBorder = true;
		if (drawBorder) {
			// Border colour shows whether this panel is the active one.
			if (mIsActive) {
				g2.setColor(java.awt.Color.black);
			} else {
				g2.setColor(java.awt.Color.lightGray);
			}
			g2.drawRect(mDisplayRegion.x, mDisplayRegion.y, mDisplayRegion.width, mDisplayRegion.height);
		}

		// Negative when the second currency code is not in the dataset; the second series is then
		// neither binned nor drawn.
		int seriesIndex2 = mDataSet.GetSeriesIndexByCode(mCurrency[1]);

		// Storing the result here is what fills the cache that ComputeBins checks.
		binValues1 = ComputeBins(0, numDaysInBin);
		binValues2 = null;
		if (showSecondSeries && seriesIndex2 >= 0) {
			binValues2 = ComputeBins(1, numDaysInBin);
		}

		numBins = binValues1.size();
		// Width in pixels of the whole strip, e.g. 120 bins at 3 pixels give 360.
		int expectedWidth = numBins * binWidth; 

		// Stacked series each need barHeight above their own baseline: with 145, 150 - 290 - 5 is
		// negative, so the height drops to 72, putting the second baseline at 78 and its top at 6.
		if (showSecondSeries && !superimpose) {
			if (topChartY - 2 * barHeight - 5 < 0) {
				barHeight = 72; // both series have to fit in the chart area.
			}
		} else {
			// A single or superimposed series may use at most the space above the baseline.
			if (barHeight > topChartY) {
				barHeight = topChartY;
			}
		}
		int y = topChartY;

		// The strip is centred on the display region, then shifted; only the visible part of its
		// extent is kept in mLeftX and mRightX.
		int x = (int)mDisplayRegion.getCenterX() - expectedWidth / 2 + mShiftX;

		mLeftX = Math.max(x, (int)mDisplayRegion.getMinX());
		x =  (int)mDisplayRegion.getCenterX() + expectedWidth / 2 + mShiftX;
		mRightX = Math.min(x, (int)mDisplayRegion.getMaxX());

		// For mapping x-coordinates to bin Indexes.
		mBinMarkerVec1 = new java.util.Vector();
		mBinMarkerVec2 = new java.util.Vector();

		// Draw ticks on top. 
		if (showTickLines) {
			// Tick lines start 5 pixels below the baseline, the same y used by hit testing and the
			// bin-info guide line.
			y = topChartY + 5;
			x = (int)mDisplayRegion.getCenterX() - expectedWidth / 2;
			int totalNumOfDays = mDataSet.GetNumIntervals();

			// Draw one tick per year.
			int tickLeap = 365;
			int numTicks = totalNumOfDays / tickLeap;

			// Two-digit year for the labels.
			SimpleDateFormat tickLabelFormatter = new SimpleDateFormat("yy");

			java.awt.Color paleCyan = new java.awt.Color(168,255,255);
			mYearLabelTriggers = new java.util.Vector();

			// Saved so the clip to the display region applies only to the year ticks.
			java.awt.Shape oldclip = g2.getClip(); 
			// Region is clipped for everything under this to DisplayRegion
			g2.clip(mDisplayRegion);

			 {
				// Draw year ticks and labels
				java.awt.Font smallFont = new java.awt.Font("Serif", java.awt.Font.PLAIN, 12);
				java.awt.Font saveFont = g2.getFont();
				g2.setFont(smallFont);

				// One tick per 365 days from day 0, including the last day when it falls on a
				// multiple of 365. Each tick joins the day's position in the strip to its position
				// on the compressed timeline, which spreads all days over the region width less 40
				// pixels on each side: with 3650 days, day 365 and a 600-pixel region at x 0, that
				// is 0.1 * 520 + 40 = 92.
				for (int i = 0; i <= totalNumOfDays; i += tickLeap) {

					double interval = i;
					double temp = interval / numDaysInBin * binWidth;
					x = (int)temp + (int)mDisplayRegion.getCenterX() - expectedWidth / 2 + mShiftX;
					double factor = (double)i/(double)totalNumOfDays;
					xLabels = (int)(factor * (mDisplayRegion.width - 80) + (int)mDisplayRegion.getMinX() + 40);
					g2.setColor(paleCyan);
					g2.drawLine(x, y, xLabels, yLabels);
					// Draw a longer Y axis label. 
					{
						// Vertical line up through the full 145-pixel chart height at the tick.
						g2.drawLine(x, y, x, y - 145);
					}
					
					// add in label
					if (i < totalNumOfDays)  {
						String label = tickLabelFormatter.format(mDataSet.GetDateByIntervalIndex(i));
						g2.setColor(java.awt.Color.gray);
						// center the label in the middle of the year.
						double tempFactor = (double) (i + 182) / totalNumOfDays;

						java.awt.FontMetrics fm = g2.getFontMetrics();
						java.awt.geom.Rectangle2D rect = fm.getStringBounds(label, g2);
						// Get width and height
						int strWidth = (int)rect.getWidth();
						// Centred on the timeline position of day i + 182 by subtracting half the
						// label width.
						xLabels = (int)(tempFactor * (mDisplayRegion.width - 80) + (int)mDisplayRegion.getMinX() + 40) -
								strWidth / 2;
						g2.drawString(label, xLabels, yLabels + 10);

						{
							java.awt.Rectangle labelFinalRect = new java.awt.Rectangle();
							labelFinalRect.setRect(xLabels, yLabels, strWidth, rect.getHeight());
							// Stored in tick order, so a label's index times 365 gives its year's
							// first day.
							mYearLabelTriggers.add(labelFinalRect);
						}
						g2.setColor(java.awt.Color.magenta);
					}
				}
				g2.setFont(saveFont);
			}

			g2.setClip(oldclip);

			// Draw axis for the value
			if (drawValueTicks) {
				// Ten labels at ratios 0.0 through 0.9 of series 0's raw range, so the maximum
				// itself gets no label; with min 1.0 and max 2.0 the top label reads 1.900 at y -
				// 0.9 * barHeight.
				int numGridTicks = 10;

				int seriesIndex = mDataSet.GetSeriesIndexByCode(mCurrency[0]);
				TimeSeries ts = mDataSet.GetSeriesByIndex(seriesIndex);
				double maxVal = ts.GetMax();
				double minVal = ts.GetMin();
				NumberFormat numFormat = NumberFormat.getInstance(); 
				numFormat.setMinimumFractionDigits(3);
				numFormat.setMaximumFractionDigits(3);

				g2.setColor(mCurrencyColor[0]);

				int fontSize = 8;
				java.awt.Font smallFont = new java.awt.Font("Serif", java.awt.Font.PLAIN, fontSize);
				java.awt.Font saveFont = g2.getFont();
				g2.setFont(smallFont);
				int shift = 8;
				int locY = 0;
				// Starts the label offset at the 8-pixel tick gap; the widest label width is added
				// after the loop.
				mTickLabelShift = shift; 
				int maxWidth = 0;

				java.awt.FontMetrics auxFM = g2.getFontMetrics();

				for (int j = 0; j < numGridTicks; ++j) {
					// Get value & locY & draw string right there
					double ratio = (double)j / numGridTicks;
					double val = ratio * (maxVal - minVal) + minVal; 
					locY = (int)(y - ratio * barHeight);
					String binValueStr = numFormat.format(val);

					java.awt.geom.Rectangle2D auxRect = auxFM.getStringBounds(binValueStr, g2);

					if (auxRect.getWidth() > maxWidth) {
						maxWidth = (int)auxRect.getWidth();
					}
					g2.drawLine(mRightX, locY, mRightX + 5, locY);

					g2.drawString(binValueStr, mRightX + 5, locY + fontSize / 2);
				}

				mTickLabelShift += maxWidth;

				g2.setFont(saveFont);

			} else {
				// Without value ticks the bin value label sits just past an 8-pixel gap.
				mTickLabelShift = 8;
			}
		}



		// Restart at the shifted left end of the strip for the bin loop.
		x = (int)mDisplayRegion.getCenterX() - expectedWidth / 2 + mShiftX;
		// -1 means no earlier drawn bin yet, so the first bin with data draws no connecting or
		// min/max lines back.
		int oldX = -1, oldY = -1;
		int oldMin = -1, oldMax = -1;
		java.awt.Color lightColor = mCurrencyColor[0].brighter();

		// x advances for every bin, but only bins whose x lies inside the display region are drawn
		// and get a marker.
		for (int i = 0; i < numBins; ++i) {
			// Until some other means of handling clipping of items.
			if (x >= (int)mDisplayRegion.getMinX() && x <= (int)mDisplayRegion.getMaxX()) {
				BinData binVals = (BinData)binValues1.get(i);

				double val = binVals.mNormalizedValue; // between 0 & 1
				val *= barHeight;

				if (binVals.mBinValue > 0) { // not plotting binValues that the rates were not available for. 
					// oldX and oldY belong to the last bin with data, so lines bridge bins skipped
					// for having none.
					if (showConnectingLines && oldY >= 0) {
						g2.setColor(lightColor);
						g2.drawLine(x, y - (int)val, oldX, oldY);
					}

					// Draw cluster mark at the top
					if (drawClusters && binVals.mClusterID >= 0) {
						// Drawn before the bar, 9 pixels tall and starting 3 pixels higher, so it
						// shows as a coloured frame around the 3-pixel bar; a negative cluster id
						// means not classified.
						g2.setColor(GraphicUtils.GetColorForCluster (binVals.mClusterID));
						g2.fillRect(x - half_BinWidth, y - (int)val - half_BinWidth - 3, drawBinWidth, 9);
					}

					g2.setColor(mCurrencyColor[0]);
					g2.fillRect(x - half_BinWidth, y - (int)val - half_BinWidth, drawBinWidth, 3);

					if (showMaxMin) {
						// mMaxValue and mMinValue are scaled by barHeight like the normalized
						// value; with connecting lines and a previous bin, lines run from that
						// bin's max and min, otherwise short horizontal ticks mark them.
						if (showConnectingLines && oldMin > 0) {
							{
								java.awt.Color auxColor = GraphicUtils.GetBrighterColor(mCurrencyColor[0], .20);
								g2.setColor(auxColor);
								g2.drawLine(oldX, oldMax, x, y - (int)(binVals.mMaxValue * barHeight));
								g2.drawLine(oldX, oldMin, x, y - (int)(binVals.mMinValue * barHeight));
							}
						} else {
							{
								java.awt.Color auxColor = GraphicUtils.GetBrighterColor(mCurrencyColor[0], .20);
								g2.setColor(auxColor);
								int yMax =  y - (int)(binVals.mMaxValue * barHeight);
								int yMin =  y - (int)(binVals.mMinValue * barHeight);
								g2.drawLine(x - half_BinWidth, yMax, x + half_BinWidth, yMax);
								g2.drawLine(x - half_BinWidth, yMin, x + half_BinWidth, yMin);
							}

						}
					}

					// Vertical bar of plus and minus mStdDev * barHeight around the bin, e.g. val
					// 100 and mStdDev 0.1 at height 145 spans y - 85 to y - 114, capped by short
					// horizontal lines.
					if (showStdDev) {
						g2.setColor(java.awt.Color.gray);
						int topY = y - (int)(val - binVals.mStdDev * barHeight);
						int bottomY = y - (int)(val + binVals.mStdDev * barHeight);
						g2.drawLine(x, topY, x, bottomY);
						g2.drawLine(x - half_BinWidth, topY, x + half_BinWidth, topY);
						g2.drawLine(x - half_BinWidth, bottomY, x + half_BinWidth, bottomY);

					}
					// Remembered for the next drawn bin's connecting and min/max lines.
					oldX = x;
					oldY = y - (int)(val);

					oldMin = y - (int)(binVals.mMinValue * barHeight);
					oldMax = y - (int)(binVals.mMaxValue * barHeight);

				}

				// For mouse hover bin highlighting.
				{
					// A marker is recorded even for bins with no data, so marker positions stay
					// aligned with screen columns. mNoDataAvailable then makes the info display
					// "n/a".
					BinMarker marker = new BinMarker();
					marker.mBinIndex = i;
					marker.mBinData = binVals; 
					int toleranceBorder = 8;
					// The hit rectangle starts at x rather than centred on it, is binWidth wide
					// and reaches 8 pixels beyond the bar on both sides: a bar at y 50 gives a
					// rectangle from 42 to 61.
					marker.mBounds.setRect(x, y - (int)(val) - toleranceBorder, binWidth, 3 + 2 * toleranceBorder);
					marker.mYCoord = y - (int)(val);
					marker.mXCoord = x;
					marker.mNoDataAvailable = binVals.mBinValue == 0;

					mBinMarkerVec1.add(marker);
				}
			}

			// Advancing for off-screen bins keeps every bin at its fixed place in the strip.
			x += binWidth; 
		}

		// Draw Second set of bins
		if (showSecondSeries && seriesIndex2 >= 0) {
			oldX = -1; oldY = -1;
			oldMin = -1; oldMax = -1;
			java.awt.Color lightRed = mCurrencyColor[1].brighter();


			// Stacked mode lifts the second baseline by one bar height, e.g. 150 - 72 = 78.
			if (!superimpose) {
				y = y - (int)barHeight;
			}

			// Reseting x. 
			x = (int)mDisplayRegion.getCenterX() - expectedWidth / 2 + mShiftX;

			// Value ticks for the second series use its own raw range; superimposed they go in a
			// second column right of the first series' labels and reuse its tick lines, stacked
			// they share the first column beside the upper chart.
			if (drawValueTicks) {
				// Draw axis
				int numGridTicks = 10;
				int shift = 8;

				if (superimpose) {
					shift = mTickLabelShift;
				} 

				int seriesIndex = mDataSet.GetSeriesIndexByCode(mCurrency[1]);
				TimeSeries ts = mDataSet.GetSeriesByIndex(seriesIndex);
				double maxVal = ts.GetMax();
				double minVal = ts.GetMin();
				NumberFormat numFormat = NumberFormat.getInstance(); 
				numFormat.setMinimumFractionDigits(3);
				numFormat.setMaximumFractionDigits(3);

				g2.setColor(mCurrencyColor[1]);

				int fontSize = 8;
				java.awt.Font smallFont = new java.awt.Font("Serif", java.awt.Font.PLAIN, fontSize);
				java.awt.Font saveFont = g2.getFont();
				g2.setFont(smallFont);
				int locY = 0;

				int maxWidth = 0; 

				java.awt.FontMetrics auxFM = g2.getFontMetrics();

				for (int j = 0; j < numGridTicks; ++j) {

					// Get value & locY & draw string right there
					double ratio = (double)j / numGridTicks;
					double val = ratio * (maxVal - minVal) + minVal; 

					locY = (int)(y - ratio * barHeight);

					String binValueStr = numFormat.format(val);

					java.awt.geom.Rectangle2D auxRect = auxFM.getStringBounds(binValueStr, g2);

					if (auxRect.getWidth() > maxWidth) {
						maxWidth = (int)auxRect.getWidth();
					}
					if (!superimpose) {  // Not to draw twice.
						g2.drawLine(mRightX, locY, mRightX + shift, locY);
					}

					g2.drawString(binValueStr, mRightX + shift, locY + fontSize / 2);
				}

				if (superimpose) {
					// Superimposed, the label offset grows by this column's width too; stacked, it
					// is raised to at least this column's width.
					mTickLabelShift += maxWidth;
				} else {
					if (maxWidth > mTickLabelShift) {
						mTickLabelShift = maxWidth;
					}
				}
				g2.setFont(saveFont);
			}

			// Draw the bins of the second series.
			for (int i = 0; i < numBins; ++i) {
				// Until some other means of handling clipping of items.
				if (x >= (int)mDisplayRegion.getMinX() && x <= (int)mDisplayRegion.getMaxX()) {
					// Indexed by series-one bin positions, so binValues2 must hold at least
					// numBins entries; no cluster marks are drawn for this series.
					BinData binVals = (BinData)binValues2.get(i);
					double val = binVals.mNormalizedValue; // between 0 & 1
					val *= barHeight;

					if (binVals.mBinValue > 0) { // not plotting binValues that the rates were 
						// not available for. 
						if (showConnectingLines && oldY >= 0) {
							g2.setColor(lightRed);
							g2.drawLine(x, y - (int)val, oldX, oldY);
						}

						g2.setColor(mCurrencyColor[1]);
						g2.fillRect(x - half_BinWidth, y - (int)val - half_BinWidth, drawBinWidth, 3);

						if (showMaxMin) {
							if (showConnectingLines && oldMin > 0) {
								{
									java.awt.Color auxColor = GraphicUtils.GetBrighterColor(mCurrencyColor[1], .20);
									g2.setColor(auxColor);
									g2.drawLine(oldX, oldMax, x, y - (int)(binVals.mMaxValue * barHeight));
									g2.drawLine(oldX, oldMin, x, y - (int)(binVals.mMinValue * barHeight));
								}  
							} else {
								{
									java.awt.Color auxColor = GraphicUtils.GetBrighterColor(mCurrencyColor[1], .20);
									g2.setColor(auxColor);
									int yMax =  y - (int)(binVals.mMaxValue * barHeight);
									int yMin =  y - (int)(binVals.mMinValue * barHeight);
									g2.drawLine(x - half_BinWidth, yMax, x + half_BinWidth, yMax);
									g2.drawLine(x - half_BinWidth, yMin, x + half_BinWidth, yMin);
								}

							}
						}

						if (showStdDev) {
							g2.setColor(java.awt.Color.gray);
							int topY = y - (int)(val - binVals.mStdDev * barHeight);
							int bottomY = y - (int)(val + binVals.mStdDev * barHeight);
							g2.drawLine(x, topY, x, bottomY);
							g2.drawLine(x - half_BinWidth, topY, x + half_BinWidth, topY);
							g2.drawLine(x - half_BinWidth, bottomY, x + half_BinWidth, bottomY);

						}
						oldX = x;
						oldY = y - (int)(val);

						oldMin = y - (int)(binVals.mMinValue * barHeight);
						oldMax = y - (int)(binVals.mMaxValue * barHeight);
					}

					// For mouse hover bin highlighting.
					{
						BinMarker marker = new BinMarker();
						marker.mBinData = binVals;
						marker.mBinIndex = i;

						int toleranceBorder = 8;
						marker.mBounds.setRect(x, y - (int)(val) - toleranceBorder, binWidth, 3 + 2 * toleranceBorder);
						marker.mYCoord = y - (int)(val);
						marker.mXCoord = x;
						marker.mNoDataAvailable = binVals.mBinValue == 0;

						mBinMarkerVec2.add(marker);
					}
				}

				x += binWidth;
			}

		}// if (showSecondSeries && seriesIndex2 >= 0) ends.

		// Three more pixels between the value tick labels and the bin value label.
		mTickLabelShift += 3;
		// Drawn after the bins so highlights and controls lie on top; DrawBinHighlight needs the
		// markers filled above, and the two control drawers rebuild the hit polygons used by the
		// mouse handlers.
		DrawBinHighlight (g2);
		DrawBinSizeMarker (g2);
		DrawTimeScaleMarker(g2);
		DrawYAxis (g2);

		// dispose g2
		g2.dispose();

		// repaint bin info
		DrawBinInfo(null, mDrawnBinInfoInterval, -1, false, false);

	}

	// this is called at startup and whenever window is resized. on some platforms
	// it's called only when the window is resized
	public void paintComponent(Graphics gfx) {
		super.paintComponent(gfx);

		Dimension d = getSize();

		// On first call, create the image buffers.
		if (bimg == null) {
		
			// Creating slot 0 here guarantees bimg exists before GetFinalBufferedImage reads it.
			java.awt.Graphics2D g = createGraphics2D(0, d.width, d.height);
			g.dispose(); 
		}
		
		java.awt.Graphics2D g = (java.awt.Graphics2D)gfx;
		BufferedImage fImg = GetFinalBufferedImage(); 
		// The chart is rebuilt only when forced or when the panel size no longer matches the
		// buffer; otherwise the last image is reused.
		if (mForceRepaint || fImg == null || 
				fImg.getWidth() != d.width || 
				fImg.getHeight() != d.height) {
			PaintBufferedImg();
			mForceRepaint = false;
		}
		// Blitted one pixel in from the corner, the same offset BlitBufferedImage and DoRepaint
		// use.
		g.drawImage(GetFinalBufferedImage(), 1, 1, this); 
	}

	/**
	 * Tab gives up the active panel; in navigation mode Up and Down shrink or grow the bin by one
	 * day; Left and Right pan by one bin's worth of days, or with Ctrl move the bin-info focus by
	 * one bin. Handled keys are consumed.
	 */
	public void keyPressed(KeyEvent e) {
		int key = e.getKeyCode();
		boolean consumed = false;
		boolean isCtrlClicked = ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0);

		// Tab key gives up the active panel.
		if (key == KeyEvent.VK_TAB) {
			mVizPanelMgr.DeclineActivePanel(this);
			consumed = true;
		}

		// Up Key decreases BinSize.
		if (key == KeyEvent.VK_UP) {
			// The >= 2 guard keeps numDaysInBin at 1 or more.
			if (mMode == NAV_MODE && numDaysInBin >= 2) {
				ChangeBinSize(numDaysInBin - 1, true);
				consumed = true;
			}
		} else if (key == KeyEvent.VK_DOWN) {
			// Down Key increases BinSize.
			if (mMode == NAV_MODE) {
				ChangeBinSize(numDaysInBin + 1, true);
				consumed = true;
			}
		}

		// Left / Right Arrow slides the display, OR
		// Ctrl + Left / Right Arrow slides the bin info. 
		if (key == KeyEvent.VK_LEFT) {
			if (isCtrlClicked) {
				// With no focused bin (-1) the focus stays unset and the call only refreshes slot
				// 1.
				if (mDrawnBinInfoInterval >=0) {
					mDrawnBinInfoInterval -= numDaysInBin;
				}

				DrawBinInfo(null, mDrawnBinInfoInterval, -1, true, true);
			} else {
				// Adding days moves the strip right, so Left reveals earlier bins.
				mDaysShift += numDaysInBin;
				ForceRepaint(false);
			}

			consumed = true;
		} else {
			if (key == KeyEvent.VK_RIGHT) {

				if (isCtrlClicked) {
					if (mDrawnBinInfoInterval >=0) {
						mDrawnBinInfoInterval += numDaysInBin;
					}
					DrawBinInfo(null, mDrawnBinInfoInterval, -1, true, true);
				} else {
					mDaysShift -= numDaysInBin;
					ForceRepaint(false);
				}

				consumed = true;
			}
		}

		if (consumed) {
			e.consume();
		}

	} // public void keyPressed(KeyEvent e) {

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	// if point is Vertically off, it should return -1.
	private int GetBinIndexFromPoint(java.awt.Point p) {
		// Two bands are handled. In the chart band, from y 10 down to the tick start at 155, the
		// result is the marker index (p.x - mLeftX) / binWidth, e.g. 7 pixels right of mLeftX with
		// binWidth 3 gives 2; Java division truncates toward zero, so up to binWidth - 1 pixels
		// left of mLeftX still gives 0. Points outside both bands give -1.
		int binIndex = -1;
		int y = topChartY + 5;

		if (p.y >= (y - 145) && p.y <= (y)) {
			binIndex = (p.x - mLeftX) / binWidth;
		} else if (p.y > (y) && p.y <= (yLabels + 10) && !mBinMarkerVec1.isEmpty()) {
			// Point lies in the trapezoid between the bins and the year labels.
			double ratio = (double) (yLabels - p.y)/ (double) (yLabels - y);

			// ratio = 0 at the year labels, ratio = 1 at the bins.

			int i= 0; 
			// In the trapezoid band the strip narrows linearly toward the compressed timeline: the
			// left edge and the per-bin width are blended between their timeline and strip values
			// by ratio, so at y 177 the ratio is about 0.51, roughly halfway between the two
			// scales.
			int totalNumOfDays = mDataSet.GetNumIntervals();

			// The first and last visible bins give the timeline span that the visible strip maps
			// to.
			int leftInterval = 
				((BinMarker)mBinMarkerVec1.elementAt(0)).mBinData.mStartIntervalIndex;
			int rightInterval = 
				((BinMarker)mBinMarkerVec1.elementAt(mBinMarkerVec1.size() - 1)).mBinData.mEndIntervalIndex; 

			i = leftInterval;
			double factor = (double)i/(double)totalNumOfDays;

			xLabels = (int)(factor * (mDisplayRegion.width - 80) + (int)mDisplayRegion.getMinX() + 40);
			int leftX = (int) ((1 - ratio) * xLabels + ratio * mLeftX);

			i = rightInterval;
			factor = (double)i/(double)totalNumOfDays;

			xLabels = (int)(factor * (mDisplayRegion.width - 80) + (int)mDisplayRegion.getMinX() + 40);
			int rightX = (int) ((1 - ratio) * xLabels + ratio * mRightX);

			// Per-bin width on the timeline assumes bins spread evenly over the region width less
			// 80 pixels: 120 bins over 520 pixels gives about 4.33.
			factor = (double)(mDisplayRegion.width - 80) / numBins;
			double auxBinWidth = (1 - ratio ) * factor + ratio * binWidth;
			binIndex = (int)((p.x - leftX) / auxBinWidth);
		}
		return binIndex;
	}

	private BinData GetBinDataFromBinIndex (int index) {
		// The index is a position in mBinMarkerVec1 as returned by GetBinIndexFromPoint or
		// GetBinIndexFromInterval; out-of-range indexes, including -1, give null.
		BinData ret = null; 

		// Handle edge condition
		if (index >= 0 && index < mBinMarkerVec1.size()) {
			BinMarker marker = (BinMarker)mBinMarkerVec1.elementAt(index);
			ret = marker.mBinData; 
		}
		return ret; 
	}

	// if point is Vertically off, it should return -1.
	private BinData GetBinDataFromPoint(java.awt.Point p, boolean checkVerticalProximity) {
		// With checkVerticalProximity the point must also fall inside the marker's hit rectangle,
		// i.e. within 8 pixels of the bar; otherwise any point in the bin's column counts.
		int binIndex = GetBinIndexFromPoint(p);
		BinData ret = null;

		// Handle edge condition
		if (binIndex >= 0 && mBinMarkerVec1 != null && binIndex < mBinMarkerVec1.size()) {
			BinMarker marker = (BinMarker)mBinMarkerVec1.elementAt(binIndex);

			// If vertical proximity needs to checked, bounds are consulted.
			if (checkVerticalProximity) {
				if (marker.mBounds.contains(p)) {
					ret = marker.mBinData; // price at that point
				} else {
					ret = null;
				}

			} else { // no need to check vertical proximity
				ret = marker.mBinData; // price at that point
			}
		}

		return ret;  
	}

	public String getToolTipText(MouseEvent event) {
		java.awt.Point p = event.getPoint();

		BinData binData = null;

		String msg = null;
		if (binData != null) {
			msg = "";

			java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("dd.MM.yy");
			msg += formatter.format(mDataSet.GetDateByIntervalIndex(binData.mStartIntervalIndex));
			msg += "-";
			msg += formatter.format(mDataSet.GetDateByIntervalIndex(binData.mEndIntervalIndex));

			msg += "\n"; 
			if (showFullToolTip) {
				java.text.NumberFormat numFormat = java.text.NumberFormat.getInstance();
				numFormat.setMinimumFractionDigits(3);
				numFormat.setMaximumFractionDigits(3);
				msg += numFormat.format(binData.mBinValue);
				msg += "\nMax:" + numFormat.format(binData.mMaxValue);
				msg += "\nMin:" + numFormat.format(binData.mMinValue);
				msg += "\nSD:" + numFormat.format(binData.mStdDev); 
			}
		}

		// A pointer over either triangle control gets a hint, the time-scale control checked
		// first; otherwise the result is null, which Swing takes as no tooltip.
		if (mTimeScaleControlBounds != null &&
				mTimeScaleControlBounds.contains(p)) {
			msg = "Change Time Scale";
		} 
		else if (mBinSizeControlBounds != null &&
				mBinSizeControlBounds.contains(p)) {
			msg = "Change Bin Size" ;
		}

		return msg;
	}

	// Return the Year Label item that the Mouse Cursor highlights.
	private int GetYearLabelUnderMouse(Point p) {
		// Index of the first year label rectangle containing p, or -1.
		int ret = -1;

		for (int i = 0; i < mYearLabelTriggers.size(); ++i) {
			java.awt.Rectangle rect = (java.awt.Rectangle)mYearLabelTriggers.elementAt(i);
			if (rect.contains(p)) {
				ret = i;
				break;
			}
		}

		return ret;
	}


	/**
	 * Dispatches a press by position and mode: right click in the top strip opens the menu, a year
	 * label centres its year, right click elsewhere starts bin info, presses on the two triangles
	 * start drags, and left clicks in the chart band centre a bin in navigation mode or mark it in
	 * marking mode.
	 */
	protected void HandleMousePressed(java.awt.event.MouseEvent e) {
		boolean isRightClick = ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0);
		boolean isShiftPressed = ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0);
		boolean isAltPressed = ((e.getModifiers() & InputEvent.ALT_MASK) != 0);

		java.awt.Point p = e.getPoint();

		// Bottom of the chart band, shared with GetBinIndexFromPoint.
		int y = topChartY + 5;

		// Draw popup menu 
		if (isRightClick && p.y < 20) // top 20 pixels, for popup menu
		{
			JPopupMenu menu = CreatePopupMenu();
			int width = menu.getWidth();
			int xLoc = e.getX(); 
			java.awt.Dimension d = getSize(); 
			// Moves the menu left so its current width fits inside the panel.
			if ((xLoc + width) > d.width) {
				xLoc = d.width - width;
			}
			menu.show(this,xLoc, e.getY());
			return;
		}

		// If found.
		int yearLabel = GetYearLabelUnderMouse(e.getPoint());

		// decide whether left or right Click
		if (!isRightClick &&
				yearLabel >= 0) {
			System.out.println(yearLabel);

			// Label i covers days from 365 * i, so this is its mid-year day. With label 2, 30-day
			// bins, binWidth 3 and 120 bins: 912 / 30 * 3 = 91 pixels, mShiftX = 180 - 91 = 89,
			// which becomes 29 whole bins, i.e. 870 days, landing within a bin of centre.
			int i = 365 * yearLabel + 182; // 182 = middle of the year
			double temp = (double)i / (double) numDaysInBin * binWidth;
			int centerX = (int)mDisplayRegion.getCenterX();
			int expectedWidth = numBins * binWidth;
			int x = (int)temp + (int)mDisplayRegion.getCenterX() - expectedWidth / 2;
			mShiftX = centerX - x; 

			// Animate from current position to required position
			mShiftX /= binWidth; // in units. 
			int newDaysShift = mShiftX * numDaysInBin;

			ChangeDaysShiftAnim (newDaysShift);

			return; 
		} else if (isRightClick) {
			// Right Click Started Text;
			HandleMouseDragged(e);
		} else if (!isRightClick && mMode == NAV_MODE && mBinSizeControlBounds != null &&
				mBinSizeControlBounds.contains(p)) {
			// Dragging from the bin-size triangle continues in HandleMouseDragged until release.
			mStartDragMousePos = p;
			mBinSizeControlDragMode = true;
		} else if (!isRightClick && mMode == NAV_MODE && mTimeScaleControlBounds != null &&
				mTimeScaleControlBounds.contains(p)) {
			mStartDragMousePos = p;
			mTimeScaleControlDragMode = true;

		} else if (!isRightClick && mMode == NAV_MODE && 
				p.y >= (y - 145) && p.y <= (y)) {
			// Handle click: bring the clicked bin to the center.

			int binIndex = GetBinIndexFromPoint(e.getPoint());

			// verify in range. 
			if (binIndex >= 0 && binIndex < mBinMarkerVec1.size()) {
				// Same centring arithmetic as for year labels, aimed at the midpoint interval of
				// the clicked bin.
				BinMarker marker = (BinMarker)mBinMarkerVec1.elementAt(binIndex);

				int startIntervalIndex = marker.mBinData.mStartIntervalIndex;
				int endIntervalIndex = marker.mBinData.mEndIntervalIndex; 
				int intervalInFocus = (startIntervalIndex + endIntervalIndex) / 2; 
				{
					int i = intervalInFocus;
					double temp = (double)i / (double) numDaysInBin * binWidth;
					int centerX = (int)mDisplayRegion.getCenterX();
					int expectedWidth = numBins * binWidth;
					int x = (int)temp + (int)mDisplayRegion.getCenterX() - expectedWidth / 2;
					mShiftX = centerX - x; 

					mShiftX /= binWidth; // in units. 
					int newDaysShift = mShiftX * numDaysInBin;

					ChangeDaysShiftAnim (newDaysShift);
					return;

				} 
			}

		} else	if (!isRightClick && mMode == MARK_MODE && 
				p.y >= (y - 145) && p.y <= (y)) {
			int binIndex = GetBinIndexFromPoint(e.getPoint());
			if (binIndex >= 0 && binIndex < mBinMarkerVec1.size()) { 
				// A plain click marks the bin and makes it the anchor; Shift-click with an anchor
				// marks every interval from the earlier bin's start to the later bin's end and
				// clears the anchor. Alt clears the intervals instead of setting them.
				BinMarker marker = (BinMarker)mBinMarkerVec1.elementAt(binIndex);

				// Mark / Unmark Each Interval in bin
				int startIntervalIndex = -1;
				int endIntervalIndex = -1;
				if (isShiftPressed && mLastMarker != null) {
					BinMarker prev_marker = mLastMarker;
					if (prev_marker.mBinData.mStartIntervalIndex <= marker.mBinData.mStartIntervalIndex) {
						startIntervalIndex = prev_marker.mBinData.mStartIntervalIndex;
						endIntervalIndex = marker.mBinData.mEndIntervalIndex; 
					} else {
						startIntervalIndex = marker.mBinData.mStartIntervalIndex;
						endIntervalIndex = prev_marker.mBinData.mEndIntervalIndex; 
					} 
					mLastMarker = null; // reset
				} else {
					startIntervalIndex = marker.mBinData.mStartIntervalIndex;
					endIntervalIndex = marker.mBinData.mEndIntervalIndex; 
					mLastMarker = marker; 
				} 

				for (int k = startIntervalIndex; k <= endIntervalIndex; ++ k) {
					mIntervalSelectionVec[k] = !isAltPressed;
				} 

				// Do Complete Repaint.
				DoRepaint(true); 
				return;

			}

		} 


	}

	/**
	 * Right-drag moves the bin-info overlay with the pointer and notifies the manager. In
	 * navigation mode a drag from the bin-size triangle sets the bin size to the pointer's
	 * distance from the region's left edge plus 1, clamped to the region width, so 35 pixels gives
	 * 36 days; a drag from the time-scale triangle sets binWidth to that distance capped at 20,
	 * plus 3.
	 */
	protected void HandleMouseDragged(java.awt.event.MouseEvent e) {
		mMousePos = e.getPoint();

		java.awt.Point p = e.getPoint();
		boolean isRightClick = ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0);

		// Start drawing the Bin Info Text.;
		if (isRightClick) {
			// Right Click Dragging
			DrawBinInfo(p, -1, -1, true, true);
		} else if (mMode == NAV_MODE &&
				!isRightClick && mBinSizeControlDragMode) { // Dragging 
			int diffX = p.x - mDisplayRegion.x;
			if (diffX < 0) {
				diffX = 0;
			}
			if (diffX > mDisplayRegion.width) {
				diffX = mDisplayRegion.width;
			}
			// DrawBinSizeMarker puts the tip at region x + numDaysInBin, so the triangle tracks
			// the pointer within a pixel.
			ChangeBinSize (diffX + 1, true);
		} else if (mMode == NAV_MODE &&
				!isRightClick && mTimeScaleControlDragMode) { // Dragging 
			int diffX = p.x - mDisplayRegion.x;

			if (diffX < 0) {
				diffX = 0;
			}

			if (diffX > 20) {
				diffX = 20;				
			}	

			// Keeps the triangle under the pointer: DrawTimeScaleMarker puts its tip at region x +
			// binWidth - 3, i.e. at region x + diffX.
			binWidth = diffX + 3;
			ForceRepaint (false);
		} 
	} 
	
	/**
	 * Any release ends both control drags.
	 */
	protected void HandleMouseReleased(java.awt.event.MouseEvent e) {
		mBinSizeControlDragMode = false;
		mTimeScaleControlDragMode = false;
	}

	protected void HandleMouseMoved(java.awt.event.MouseEvent e) {

	}



	/**
	 * Overlays boxes at 20 percent opacity over bins that contain any marked interval; skipped
	 * when markup is hidden.
	 */
	protected void DrawBinHighlight(Graphics2D g2) {
		// Draw bin markings.
		if (!showMarkup) {
			return;
		}

		java.awt.AlphaComposite ac = java.awt.AlphaComposite.getInstance(
				java.awt.AlphaComposite.SRC_OVER, 0.2f);
		java.awt.Composite oldComp = g2.getComposite();
		g2.setComposite(ac);

		boolean plainMode = false; 
		if (plainMode) {
			for (int i = 0; i < mBinMarkerVec1.size(); ++i) {
				g2.setColor(mCurrencyColor[0]);

				BinMarker marker = (BinMarker)mBinMarkerVec1.elementAt(i);
				BinData binVals = marker.mBinData;

				if (ShouldHighlightBin(binVals)) {
					int x = marker.mXCoord;
					int y = marker.mYCoord;
					g2.fillRect(x - half_BinWidth, y - half_BinWidth - 5, binWidth, 13);
				}

				if (showSecondSeries) {
					g2.setColor(mCurrencyColor[1]);
					marker = (BinMarker)mBinMarkerVec2.elementAt(i);
					binVals = marker.mBinData;

					if (ShouldHighlightBin(binVals)) {
						int x = marker.mXCoord;
						int y = marker.mYCoord;
						g2.fillRect(x - half_BinWidth, y - half_BinWidth - 5, binWidth, 13);
					}
				}
			}
		} else {
			// Draw polygon shapes
			DrawBinHighlightBoxes(g2, 0);

			// Draw polygon shapes
			DrawBinHighlightBoxes(g2, 1);

		}
		// Restores the opaque composite so later drawing on the same graphics is unaffected.
		g2.setComposite(oldComp);

	}

	/**
	 * Walks the visible markers of one series, groups runs of consecutive highlighted bins and
	 * fills one box per run, spanning the run's bar heights plus 5 pixels and half a bin beyond
	 * its end positions. When the series is hidden its marker vector is empty and nothing is
	 * drawn.
	 */
	protected  void DrawBinHighlightBoxes(Graphics2D g2, int series) {
		int maxY = -1;
		int minY = -1;
		int startX = 0;
		int endX = 0;
		boolean inStreak = false;

		java.util.Vector binVec = null;
		java.util.ArrayList binDataArray = null;

		if (series == 0) {
			binVec = mBinMarkerVec1;
			binDataArray = binValues1;
		} else {
			binVec = mBinMarkerVec2;
			binDataArray = binValues2;
		}
		for (int i = 0; i < binVec.size(); ++i) {
			g2.setColor(mCurrencyColor[series]);

			BinMarker marker = (BinMarker)binVec.elementAt(i);
			BinData binVals = marker.mBinData;

			boolean highlightBin = ShouldHighlightBin(binVals);
			int x = marker.mXCoord;
			int y = marker.mYCoord;

			// See if we are not already in a highlighted streak.
			if (!inStreak && highlightBin) {
				// A new run starts at this bin's position and height.
				inStreak = true;
				startX = x;
				endX = x;
				minY = y; 
				maxY = y;
			}

			if (inStreak && highlightBin) {
				// check if getting smaller. 
				if (y < minY) {
					minY = y; 
				}
				if (y > maxY) {
					maxY = y; 
				}
			}

			// see if we are not already in a hightlighted streak.
			if (inStreak && i == 0) {
				// look for bins that precede and are part of the same streak

				for (int k = marker.mBinIndex; k >= 0; --k) {
					// A run that begins at the first visible bin may continue off-screen to the
					// left; those bins' heights are included so the box keeps its height while
					// panning.
					BinData auxBinVals = (BinData)binDataArray.get(k);

					if (!ShouldHighlightBin(auxBinVals)) {
						break;
					}
					double val = auxBinVals.mNormalizedValue; // between 0 & 1
					val *= barHeight;
					double auxY = topChartY - val;
					if (series != 0 && !superimpose) {
						auxY -= (int)barHeight; 
					}

					if (auxY < minY) {
						minY = (int)auxY; 
					}
					if (auxY > maxY) {
						maxY = (int)auxY; 
					}
				}
			} else if (inStreak && i == binVec.size() - 1) {
				// look for bins that follow and are part of the same streak.
				int k = marker.mBinIndex;
				// Likewise a run reaching the last visible bin takes in the off-screen bins that
				// follow, and highlightBin is then cleared so the run is drawn now.
				double auxY = 0;
				while (k < binDataArray.size() ) {
					BinData auxBinVals = (BinData)binDataArray.get(k);

					if (!ShouldHighlightBin(auxBinVals)) {
						break;
					}

					double val = auxBinVals.mNormalizedValue; // between 0 & 1
					val *= barHeight;
					auxY = topChartY - val;
					if (series != 0 && !superimpose) {
						auxY -= (int)barHeight; 
					}


					if (auxY < minY) {
						minY = (int)auxY; 
					}
					if (auxY > maxY) {
						maxY = (int)auxY; 
					}
					k++;
					endX = x;
				}

				// to force it to draw.
				highlightBin = false;
			}

			// at the end of streak.
			if (inStreak && !highlightBin) {
				inStreak = false;

				// Padding example: bars between y 60 and 90 and positions 100 to 130 with binWidth
				// 3 give a box from (99, 55) of size 32 by 40.
				minY -= 5;
				maxY += 5;
				startX -= binWidth / 2;
				endX += binWidth / 2;
				g2.fillRect(startX, minY, endX - startX, maxY - minY);
			}

			// Moves the end to this bin, so a run that stops at the next bin keeps its last
			// highlighted position.
			endX = x;
		} // for (int i=0; i< binVec.size(); ++i) ends.

	}

	/**
	 * Maps a normalized value to y as the bin plot does: 0.5 at height 145 gives 150 - 72.5 =
	 * 77.5, and the stacked second series is lifted by a further barHeight.
	 */
	protected double GetYCoord(int currencyIndex, double normalizedVal) {
		double auxY = 0.0;
		double val = normalizedVal;
		val *= barHeight;
		auxY = topChartY - val;
		if (currencyIndex != 0 && !superimpose) {
			auxY -= (int)barHeight; 
		}
		return auxY; 
	}

	/**
	 * Ten ticks 10 to 15 pixels right of the strip at normalized values 0.0 to 0.9 of series 0.
	 */
	protected void DrawYAxis(Graphics2D g) {

		if (!drawYAxis) {
			return;
		}

		g.setColor(mCurrencyColor[0]);
		int numTicks = 10; 

		// Draw ticks right of the chart
		for (int i = 0; i < numTicks; ++i) {
			int y = (int)GetYCoord(0, ((double)i / numTicks));
			g.drawLine(mRightX + 10, y, mRightX + 15, y);
		}
	}

	/**
	 * Linear search of the visible markers for the bin whose inclusive interval range contains
	 * inInterval; -1 when that bin is off-screen.
	 */
	protected int GetBinIndexFromInterval (int inInterval) {
		int ret = -1;
		for (int i = 0; i < mBinMarkerVec1.size() ; ++ i) {
			int leftInterval = 
				((BinMarker)mBinMarkerVec1.elementAt(i)).mBinData.mStartIntervalIndex;
			int rightInterval = 
				((BinMarker)mBinMarkerVec1.elementAt(i)).mBinData.mEndIntervalIndex; 

			// Look for correct interval range.
			if (inInterval >= leftInterval && inInterval <= rightInterval) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	/**
	 * Stores the focus interval for later paints. With scrolling requested, an off-screen focus
	 * pans past the nearer edge by one more bin, e.g. focus 250 left of visible interval 300 with
	 * 30-day bins shifts by 80 days, and the paint inside ChangeDaysShift then draws the info. A
	 * visible focus is drawn and blitted directly. Scrolling needs at least one visible marker.
	 */
	protected void SyncBinInfoDraw (int intervalInFocus, boolean scrollToMakeVisible, 
			int focusPeriodLength) {
		mDrawnBinInfoInterval = intervalInFocus;

		// Make sure the focused item is shown.
		if (scrollToMakeVisible && mBinMarkerVec1 != null) {
			BinMarker firstMarker = (BinMarker)mBinMarkerVec1.elementAt(0);
			BinMarker lastMarker = (BinMarker)mBinMarkerVec1.elementAt(mBinMarkerVec1.size() - 1);

			// Get the intervals that the left most and right most bins display. 
			int leftVisibleInterval = firstMarker.mBinData.mStartIntervalIndex;
			int rightVisibleInterval = lastMarker.mBinData.mEndIntervalIndex;

			if (intervalInFocus < leftVisibleInterval) {
				ChangeDaysShift (mDaysShift + (
						(leftVisibleInterval - intervalInFocus) + numDaysInBin), false);
			} else if (intervalInFocus > rightVisibleInterval) {
				ChangeDaysShift (mDaysShift - (
						(intervalInFocus - rightVisibleInterval) + numDaysInBin), false);
			} else {
				// Draw Bin Info. 
				DrawBinInfo(null, mDrawnBinInfoInterval, focusPeriodLength, true, false);
			}
		} 

	}

	// if inIntervalInFocus is not negative, it is used as the index for interval to properly
	// draw the info. Otherwise, drawing is done based on point p.
	protected void DrawBinInfo(java.awt.Point hotSpot, int inIntervalInFocus, 
			int focusPeriodLength,
			boolean doBlit, boolean doNotify) {

		// Finds the focused bin of series 0 by interval or pointer, rebuilds slot 1 from slot 0
		// and, if a bin was found, overlays its value label, optional full statistics, a guide
		// line, an optional period band, the trapezoid to its span on the timeline and a date
		// label; without a bin, slot 1 becomes a plain copy.
		BinData binData = null;
		int binIndex = -1;
		int auxY = 20;
		int fullInfoX = 2;

		// Get bin data from interval in focus
		if (inIntervalInFocus < 0) { 
			// Pointer lookups ignore vertical distance, so any point in a bin's column selects it.
			if (hotSpot != null) {
				binData = GetBinDataFromPoint(hotSpot, false);
				binIndex = GetBinIndexFromPoint(hotSpot);
			}
		} else {
			binIndex = GetBinIndexFromInterval (inIntervalInFocus);
			binData = GetBinDataFromBinIndex(binIndex); 
		}

		String msg = null;
		Dimension d = getSize();
		if (binData != null && bimg[0] != null) {
			mBinInfoHotSpot = hotSpot;
			// binIndex is a marker position found by the same lookup that produced binData, so the
			// two refer to the same bin.
			BinMarker marker = (BinMarker)mBinMarkerVec1.elementAt(binIndex);

			java.awt.Graphics2D g = createGraphics2D(1, d.width, d.height);

			// Draw buffered image.
			g.drawImage(bimg[0], 0, 0, this);

			g.setColor(mCurrencyColor[0]);

			// Leader line from the strip's right end to the label column at the bar's height.
			g.drawLine(mRightX, marker.mYCoord, mRightX + mTickLabelShift, marker.mYCoord);

			java.awt.Font smallFont = new java.awt.Font("Serif", java.awt.Font.PLAIN, 9);
			java.awt.Font saveFont = g.getFont();
			g.setFont(smallFont);

			java.text.NumberFormat numFormat = java.text.NumberFormat.getInstance();
			numFormat.setMinimumFractionDigits(3);
			numFormat.setMaximumFractionDigits(3);
			String binValueStr;
			// Bins with no data still have markers and show n/a instead of a value.
			if (marker.mNoDataAvailable) {
				binValueStr = "n/a";
			} else {
				binValueStr = numFormat.format(binData.mBinValue);
			}

			// Tick Label
			int strHeight = 9;
			java.awt.FontMetrics auxFM = g.getFontMetrics();
			// Shifts the 9-point text's baseline down half its height so it centres on the bar.
			int strYPos = marker.mYCoord + strHeight/2;
			g.drawString(binValueStr, mRightX + mTickLabelShift, strYPos);

			// Raw statistics are printed downward from y 20 at x 2, inside the left margin that
			// SetDisplayRegionForBinFullBinInfo keeps free.
			if (drawFullBinInfo) {
				// Show Max, Min, StdDev
				String infoStr = "";
				numFormat.setMinimumFractionDigits(3);
				numFormat.setMaximumFractionDigits(3);

				g.drawString("Max:", fullInfoX, auxY);
				auxY += auxFM.getHeight();

				infoStr = numFormat.format(binData.mRawMaxValue);
				g.drawString(infoStr, fullInfoX, auxY);

				auxY += auxFM.getHeight();

				g.drawString("Min:", fullInfoX, auxY);
				auxY += auxFM.getHeight();

				infoStr = numFormat.format(binData.mRawMinValue);
				g.drawString(infoStr, fullInfoX, auxY);
				auxY += auxFM.getHeight();

				g.drawString("SD:", fullInfoX + 2, auxY);
				auxY += auxFM.getHeight();

				infoStr = numFormat.format(binData.mRawStdDev);
				g.drawString(infoStr, fullInfoX, auxY);
				auxY += auxFM.getLeading();
			}

			if (showSecondSeries) { // show second series value
				// Both marker vectors cover the same visible bins, so binIndex selects the same
				// column in series 1.
				BinMarker marker2 = (BinMarker)mBinMarkerVec2.elementAt(binIndex);
				g.setColor(mCurrencyColor[1]);
				int string2YPos = marker2.mYCoord + strHeight/2;
				// Keep the two value labels from overlapping.
				if (Math.abs(string2YPos - strYPos) < strHeight) {
					// e.g. labels at 100 and 95 are closer than 9, so the second moves up to 91.
					if (string2YPos < strYPos){
						string2YPos = strYPos - strHeight;
					} else {
						string2YPos = strYPos + strHeight;
					}
				}

				g.drawLine(mRightX, marker2.mYCoord, mRightX + mTickLabelShift, marker2.mYCoord);

				{
					if (marker2.mNoDataAvailable) {
						binValueStr = "n/a";
					} else {
						binValueStr = numFormat.format(marker2.mBinData.mBinValue);
					}		       
				}
				g.drawString(binValueStr, mRightX + mTickLabelShift, string2YPos);

				// From here binData is series 1's bin, so the full info below and the timeline
				// span and dates further down describe that series.
				binData = marker2.mBinData; 

				if (drawFullBinInfo) {

					// Preparation for info about second time-series.
					auxY += 3 * auxFM.getHeight();
					String infoStr = "";
					numFormat.setMinimumFractionDigits(3);
					numFormat.setMaximumFractionDigits(3);

					g.drawString("Max:", fullInfoX, auxY);
					auxY += auxFM.getHeight();

					infoStr = numFormat.format(binData.mRawMaxValue);
					g.drawString(infoStr, fullInfoX, auxY);

					auxY += auxFM.getHeight();

					g.drawString("Min:", fullInfoX, auxY);
					auxY += auxFM.getHeight();

					infoStr = numFormat.format(binData.mRawMinValue);
					g.drawString(infoStr, fullInfoX, auxY);
					auxY += auxFM.getHeight();

					g.drawString("SD:", fullInfoX, auxY);
					auxY += auxFM.getHeight();

					infoStr = numFormat.format(binData.mRawStdDev);
					g.drawString(infoStr, fullInfoX, auxY);
					auxY += auxFM.getLeading();

				}
			}
			g.setFont(saveFont);

			int totalNumOfDays = mDataSet.GetNumIntervals();

			int y = topChartY + 5;

			java.awt.Color markerColor = new java.awt.Color(191,223,255);
			g.setColor(markerColor);
			// Guide line through the bin over the full chart height.
			g.drawLine(marker.mXCoord, y, marker.mXCoord, y - 145);

			{
				if (focusPeriodLength >= 0) {
					// Band width in bins is the period in days divided by the bin size, minus one,
					// drawn only above 1: 180 days of 30-day bins give 5 bins, 15 pixels at
					// binWidth 3, cut off at the region's right edge.
					int numBinsInPeriod = focusPeriodLength / numDaysInBin - 1;

					{
						if (numBinsInPeriod > 1) {
							int width = numBinsInPeriod * binWidth;

							// adjust width to within the chart area.
							if (marker.mXCoord + width > mDisplayRegion.getMaxX()) {
								width = (int)(mDisplayRegion.getMaxX() - marker.mXCoord);
							}

							AlphaComposite ac = AlphaComposite.getInstance(
									AlphaComposite.SRC_OVER, 0.2f);
							java.awt.Composite oldComp = g.getComposite();
							g.setComposite(ac);
							g.fillRect(marker.mXCoord, y - 145, width, 145);
							g.setComposite(oldComp);
						}
					}
				}
			}

			// Start and end intervals mapped onto the compressed timeline with the same formula as
			// the year ticks.
			double factor1 = (double)binData.mStartIntervalIndex/(double)totalNumOfDays;
			double factor2 = (double)binData.mEndIntervalIndex/(double)totalNumOfDays;
			int x1 = (int)(factor1 * (mDisplayRegion.width - 80) + (int)mDisplayRegion.getMinX() + 40);
			int x2 = (int)(factor2 * (mDisplayRegion.width - 80) + (int)mDisplayRegion.getMinX() + 40);

			// Draw region for binInfo.
			g.setColor(markerColor);
			g.drawLine(marker.mXCoord, y, x1 , yLabels);

			AlphaComposite ac = AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.5f);
			java.awt.Composite oldComp = g.getComposite();
			g.setComposite(ac);
			// Translucent shape from the bin down to its span on the timeline, closed by a
			// 10-pixel strip under that span.
			Polygon poly = new Polygon(); 
			poly.addPoint(marker.mXCoord, y);
			poly.addPoint(x1, yLabels);
			poly.addPoint(x1, yLabels + 10);
			poly.addPoint(x2, yLabels + 10);
			poly.addPoint(x2, yLabels);
			g.fillPolygon(poly);
			g.setComposite(oldComp);

			{


				String binDesc = "";
				java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("dd.MM.yy");
				binDesc += formatter.format(mDataSet.GetDateByIntervalIndex(binData.mStartIntervalIndex));
				binDesc += "-";
				binDesc += formatter.format(mDataSet.GetDateByIntervalIndex(binData.mEndIntervalIndex));

				Font f = g.getFont();
				FontMetrics fm = g.getFontMetrics(f);
				java.awt.geom.Rectangle2D rect = fm.getStringBounds(binDesc, g);
				// Get width and height
				int width = (int)rect.getWidth();
				int height = (int)rect.getHeight(); 
				// The date label is centred under the span, pushed right to the region's left edge
				// or left to keep its right end inside the region, and drawn 40 pixels below the
				// timeline on a yellow box.
				int labelLeftX = (x1 + x2 - width)/2 - 2;
				int labelRightX = labelLeftX + width + 2;

				if (labelLeftX < mDisplayRegion.getMinX()) {
					labelLeftX = (int)mDisplayRegion.getMinX();
				}

				if (labelRightX > mDisplayRegion.getMaxX()) {
					labelLeftX -= (labelRightX - (int)mDisplayRegion.getMaxX());
				}

				g.setColor(java.awt.Color.yellow);
				g.fillRect(labelLeftX - 2, yLabels + 40 - height - 2, width + 2, height + 8);

				g.setColor(java.awt.Color.black);
				g.drawRect(labelLeftX - 2, yLabels + 40 - height - 2, width + 2, height + 8);
				g.drawString(binDesc, labelLeftX, yLabels + 40);
			}


			// Interval In Focus Could Be different from the bin start and end interval index.
			mLastDrawnInfoBinIndex = binIndex;

			// New Interval in focus found for bin Data Info to be drawn.
			if (inIntervalInFocus < 0) {
				// Pointer-driven focus becomes the bin's first interval, so later repaints and
				// Ctrl+arrows continue from it.
				mDrawnBinInfoInterval = binData.mStartIntervalIndex;
			}

			g.dispose(); 
		} else {
			java.awt.Graphics2D g = createGraphics2D(1, d.width, d.height);

			// Draw buffered image.
			g.drawImage(bimg[0], 0, 0, this);
			g.dispose();

			// Hovering off the bins clears the focus; interval-driven calls leave it as given.
			if (hotSpot != null) {
				mDrawnBinInfoInterval = -1;
			}

		}

		// Blit the final image.
		if (doBlit) {
			// Blitting shows the new overlay at once instead of waiting for paintComponent.
			BlitBufferedImage(); 
		}

		// Notify the change.
		if (doNotify && mDrawnBinInfoInterval >= 0) { 
			// Only a set focus is reported, together with the current bin size.
			mVizPanelMgr.NotifyOnBinInfoChange(this, mDrawnBinInfoInterval, numDaysInBin);
		}
	}

	/**
	 * Triangle at the top edge whose tip sits numDaysInBin pixels right of the region's left edge,
	 * so its position reads as the bin size: 30 days with region x 5 puts the tip at 35. The
	 * optional label beside it shows the size, the bin count or both, e.g. 30 / #120.
	 */
	private void DrawBinSizeMarker(java.awt.Graphics2D g) {

		mBinSizeControlBounds = new java.awt.Polygon();

		int width = 10;

		mBinSizeControlBounds.addPoint(0, 0);
		mBinSizeControlBounds.addPoint(width, 0);
		mBinSizeControlBounds.addPoint(width / 2, 8);
		mBinSizeControlBounds.translate(mDisplayRegion.x + numDaysInBin - width /2, 0);
		g.setColor(java.awt.Color.darkGray);
		g.fillPolygon(mBinSizeControlBounds);
		g.setColor(java.awt.Color.gray);
		g.drawPolygon(mBinSizeControlBounds);

		if (showBinSize || showNumBins) {
			java.awt.Font smallFont = new java.awt.Font("Serif", java.awt.Font.PLAIN, 10);
			java.awt.Font saveFont = g.getFont();
			g.setFont(smallFont);
			g.setColor(java.awt.Color.gray);
			String binInfo = ""; 
			java.awt.Rectangle rect = mBinSizeControlBounds.getBoundingBox();

			if (showBinSize) {
				binInfo += Integer.toString(numDaysInBin);

				if (showNumBins) {
					binInfo += " / ";
				}
			}
			if (showNumBins) {
				binInfo += "#" + numBins;
			}

			g.drawString(binInfo, (int)(rect.getMaxX() + width + 2), (int)rect.getMaxY() + 2);

			g.setFont(saveFont);

		}
	}


	/**
	 * Triangle on the bottom edge pointing up, its tip at region x + binWidth - drawBinWidth, i.e.
	 * at the left edge for the narrowest scale of 3.
	 */
	private void DrawTimeScaleMarker(java.awt.Graphics2D g) {

		mTimeScaleControlBounds = new java.awt.Polygon();

		int width = 10;

		mTimeScaleControlBounds.addPoint(0, 0);
		mTimeScaleControlBounds.addPoint(width, 0);
		mTimeScaleControlBounds.addPoint(width / 2, -8);
		mTimeScaleControlBounds.translate(mDisplayRegion.x + binWidth - drawBinWidth - width / 2, (int)mDisplayRegion.getMaxY());
		g.setColor(java.awt.Color.darkGray);
		g.fillPolygon(mTimeScaleControlBounds);
		g.setColor(java.awt.Color.gray);
		g.drawPolygon(mTimeScaleControlBounds);
	}

	/**
	 * inSeries is 1-based. ForceRepaint(true) recomputes the region and paintAll then paints at
	 * once; the new code changes the series index key, so ComputeBins rebins that series.
	 */
	public void CurrencySelectionChanged(int inSeries, String inCurrency) {
		mCurrency[inSeries - 1] = inCurrency;
		ForceRepaint(true);
		java.awt.Graphics g = getGraphics(); // null before the panel is shown
		paintAll(g);
		if (g != null) g.dispose();
	}


	/**
	 * Toggles the flag rather than using newVal, so the check box and the flag must start in step;
	 * hiding the second series restores the full bar height that stacking reduced.
	 */
	public void ShowSecondCurrencyChanged(boolean newVal) {
		showSecondSeries = !showSecondSeries;
		if (!showSecondSeries) {
			barHeight = maxBarHeight;
		}
		ForceRepaint(true);
	}

	/**
	 * Also toggles; superimposed series share one baseline, so the full height is restored, while
	 * switching back to stacked lets PaintBufferedImg shrink it again.
	 */
	public void OverlaySecondCurrencyChanged(boolean newVal) {
		superimpose = !superimpose;
		if (superimpose) {
			barHeight = maxBarHeight;
		}
		ForceRepaint(true);
	}


	public void DisplayStdDevChanged(boolean newVal) {
		showStdDev = newVal;
		ForceRepaint(false);
	}


	public void DisplayMinMaxChanged(boolean newVal) {
		showMaxMin = newVal;
		ForceRepaint(false);
	}

	/**
	 * Sets the region before resetting marks; the count of 5 is set so a popup built afterwards
	 * starts with that radio item selected.
	 */
	public void Init() {
		SetDefaultDisplayRegion();
		setBackground(java.awt.Color.white);

		// Reset Selection. 
		ResetIntervalSelectionVec();

		// Use 5 clusters, by default.
		mClusteringUtils.SetNumClusters(5);
	}

	/**
	 * Default region: x 5, width panel width minus 45, height minus 5, then narrowed for value
	 * tick labels; a 640 by 300 panel gives x 5, width 595 before narrowing, height 295.
	 */
	public void SetDefaultDisplayRegion () {
		Dimension d = getSize();
		mDisplayRegion = new java.awt.Rectangle(0, 0, d.width, d.height - 5);
		mDisplayRegion.width -= 45;
		mDisplayRegion.x = 5; 
		AdjustDisplayRegionForValueTicks ();
	}

	/**
	 * Full-info region: 40-pixel margins left and right, giving x 40 and width panel width minus
	 * 80, with room for the statistics column.
	 */
	public void SetDisplayRegionForBinFullBinInfo () {
		Dimension d = getSize();
		mDisplayRegion = new java.awt.Rectangle(0, 0, d.width, d.height - 5);
		mDisplayRegion.grow(-40, 0); 
		AdjustDisplayRegionForValueTicks ();
	}

	
	/**
	 * Paints once on the wide region to measure mTickLabelShift, then narrows the region by it;
	 * before the first image exists the region stays unnarrowed.
	 */
	public void AdjustDisplayRegionForValueTicks () {
		// If no image yet, then simply return.
		if (bimg == null || mDisplayRegion == null) {
			return; 
		}
		
		// Call repaint to figure out how much value tick space is needed.
		// This updates instance variable 'mTickLabelShift'.
		PaintBufferedImg();
		
		// Adjust region with extra Width needed for drawing Tick Values.
		mDisplayRegion.width = mDisplayRegion.width - mTickLabelShift;
	}
	
	public void AdjustDisplayRegion() {
		if (drawFullBinInfo) {
			SetDisplayRegionForBinFullBinInfo();
		} else {
			SetDefaultDisplayRegion();
		}
	}

	/**
	 * Index 0 or 1, as for mCurrencyColor.
	 */
	public java.awt.Color GetColorForSeries(int seriesIndex) {
		return mCurrencyColor[seriesIndex]; 
	}

	public void SetColorForSeries(int seriesIndex, java.awt.Color inColor) {
		mCurrencyColor[seriesIndex] = inColor;  
		ForceRepaint(false);
	}

	public void ConnectLinesChanged(boolean newVal) {
		showConnectingLines = newVal;
		ForceRepaint(false);
	}

	public void ShowBinSize(boolean newVal) {
		showBinSize = newVal;
		ForceRepaint(false);
	}

	public void ShowMarksChanged(boolean newMode) {
		showMarkup = newMode;
		ForceRepaint(false);
	}

	/**
	 * Marks every interval, so every bin highlights and selection-filtered bin lists hold all
	 * bins.
	 */
	public void MarkAll() {
		for (int i = 0; i < mIntervalSelectionVec.length; ++i) {
			mIntervalSelectionVec[i] = true; 
		}
		ForceRepaint(false);
	}


	public void ClearAllMarks() {
		for (int i = 0; i < mIntervalSelectionVec.length; ++i) {
			mIntervalSelectionVec[i] = false; 
		}
		ForceRepaint(false);
	}

	/**
	 * Flips each interval's mark.
	 */
	public void ReverseMarks() {
		for (int i = 0; i < mIntervalSelectionVec.length; ++i) {
			mIntervalSelectionVec[i] = !mIntervalSelectionVec[i]; 
		}
		ForceRepaint(false);
	}

	/**
	 * True when any interval in the bin's inclusive range is marked: a bin over intervals 30 to 59
	 * highlights if only interval 45 is marked.
	 */
	private boolean ShouldHighlightBin(BinData binVals) {
		boolean highlightBin = false; 

		for (int k = binVals.mStartIntervalIndex;
		k <= binVals.mEndIntervalIndex; ++k) {
			if (mIntervalSelectionVec[k]) {
				highlightBin = true;
			}
		}

		return highlightBin;
	}

	/**
	 * Paints and blits at once instead of scheduling a repaint, so each animation frame reaches
	 * the screen; notifies with the new shift on request.
	 */
	public void ChangeDaysShift (int daysShift, boolean doNotify) {
		mDaysShift = daysShift; 
		PaintBufferedImg();

		// Important: Blit After painting everything.
		BlitBufferedImage();

		if (doNotify) {
			mVizPanelMgr.NotifyOnDaysShiftChange(this, daysShift);
		}
	}

	/**
	 * Draws the final image at the same one-pixel offset as paintComponent; the panel must be
	 * showing for getGraphics to return a context.
	 */
	private void BlitBufferedImage() {
		// Important: Blit After painting everything.
		Graphics2D g = (Graphics2D)getGraphics();
		g.drawImage(GetFinalBufferedImage(), 1, 1, this); 
		g.dispose();
	}

	/**
	 * Busy-waits on the calling thread for about one second, repainting as often as it can with
	 * the shift interpolated linearly: halfway through a move from 0 to 870 days gives 435. The
	 * last frame uses ratio 1, so it ends exactly at the target, and every frame notifies the
	 * manager.
	 */
	public void ChangeDaysShiftAnim (int newDaysShift) {

		// Should Animate
		int oldDaysShift = mDaysShift; 
		long durationMilliSecs = 1000;
		boolean finish = false; 
		int auxShift = 0;
		double ratio = 0.0;

		long startTime = System.currentTimeMillis();
		while(!finish) {
			ratio = (double)(System.currentTimeMillis() - startTime) / durationMilliSecs;
			if (ratio >= 1.0) {
				ratio = 1.0;
				finish = true; 
			}
			auxShift = (int)(ratio * (newDaysShift - oldDaysShift) + oldDaysShift);
			ChangeDaysShift (auxShift, true);
		}
	}

	/**
	 * Sets the bin size and repaints at once; ComputeBins sees the changed key and rebins during
	 * that paint. Callers keep the size at least 1.
	 */
	public void ChangeBinSize (int newBinSize, boolean doNotify) {
		numDaysInBin = newBinSize; 

		// Cache is refreshed at source: when data is being rendered to screen.
		DoRepaint(false);
		if (doNotify) {
			mVizPanelMgr.NotifyOnUpdateBinSize(this, numDaysInBin);
		}
	}

	/**
	 * Animates like ChangeDaysShiftAnim without notifying each frame: a quarter of the way from 30
	 * to 365 gives 113. The closing call repeats the final size once with notification.
	 */
	public void ChangeBinSizeAnim (int newNumDaysInBin) {
		// Should Animate
		int oldNumDays = numDaysInBin; 
		long durationMilliSecs = 1000;
		boolean finish = false; 
		int auxSize = 0;
		double ratio = 0.0;

		long startTime = System.currentTimeMillis();
		while(!finish) {
			ratio = (double)(System.currentTimeMillis() - startTime) / durationMilliSecs;
			if (ratio >= 1.0) {
				ratio = 1.0;
				finish = true; 
			} 
			auxSize = (int)(ratio * (newNumDaysInBin - oldNumDays) + oldNumDays);
			ChangeBinSize (auxSize, false);
		}
		
		// Make sure the final size is set.
		ChangeBinSize (numDaysInBin, true); 
	}

	
	/**
	 * Paints and blits synchronously, then optionally tells the manager; the panel must be
	 * showing.
	 */
	public void DoRepaint(boolean doNotify) {
		// Blit After painting everything.
		java.awt.Graphics2D g = (java.awt.Graphics2D)getGraphics();
		PaintBufferedImg();
		g.drawImage(GetFinalBufferedImage(), 1, 1, this); 
		g.dispose();
		if (doNotify) {
			mVizPanelMgr.NotifyOnRepaint(this);
		}
	}
	
	/**
	 * Deferred counterpart of DoRepaint: sets the force flag and lets Swing call paintComponent;
	 * adjusting the region first already paints the buffer once.
	 */
	public void ForceRepaint (boolean adjustDisplayRegion) {
		if (adjustDisplayRegion) {
			AdjustDisplayRegion();
		}
		mForceRepaint = true;

		repaint();
	}

	/**
	 * Bins of the chosen series at the current bin size; with onlySelection, a new list of just
	 * the bins holding a marked interval. The unfiltered result may be the same list the chart
	 * draws.
	 */
	public java.util.ArrayList GetBinValues(int currencyIndex, boolean onlySelection) {
		java.util.ArrayList ret = ComputeBins(currencyIndex, numDaysInBin);
		if (onlySelection) {
			java.util.ArrayList temp = new java.util.ArrayList();
			for (int i = 0; i < ret.size(); ++i) {
				BinData binVals = (BinData)ret.get(i);
				if (ShouldHighlightBin(binVals)) {
					temp.add(binVals);
				}
			}
			ret = temp;
		}

		return ret;
	}

	public ClusterAlgo GetClusterUtils() {
		return mClusteringUtils;
	}

	/**
	 * Negative when the code is not in the dataset, which PaintBufferedImg treats as no second
	 * series.
	 */
	public int GetCurrencySeriesIndex(int currencyIndex) {
		int seriesIndex = mDataSet.GetSeriesIndexByCode(mCurrency[currencyIndex]);
		return seriesIndex;
	}

	/**
	 * Clusters series 0's bins: resets and reloads mClusteringUtils, shows the dialog, and only
	 * when GetWasCancelled reports no cancellation classifies the bins, redraws, notifies and
	 * enables the cluster-count items. It runs from the popup, so mSetNumClustersMenu exists.
	 */
	protected void DoClustering() {
		int seriesIndex = mDataSet.GetSeriesIndexByCode(mCurrency[0]);
		TimeSeries ts = mDataSet.GetSeriesByIndex(seriesIndex);
		ArrayList bins = ComputeBins(0, numDaysInBin);

		// Reset utils.
		mClusteringUtils.Reset();

		// Initialize Utils with data
		mClusteringUtils.SetData(mDataSet, bins, ts);

		// Show Bin clustering dialog for parameter selection.
		ClusterDialog dlg = new ClusterDialog (mOwnerFrame, mClusteringUtils);
		dlg.show();

		// If not cancelled, then apply clustering and re-draw.
		if (!dlg.GetWasCancelled()) {
			mClusteringUtils.ClassifyBins(bins);
			DoRepaint(false);
			
			// On cluster info change
			mVizPanelMgr.NotifyOnClusteringStatusChange(this);
			mSetNumClustersMenu.setEnabled(true);
		}
	}

	/**
	 * Reclassifies series 0's current bins with the new count without showing the dialog, then
	 * redraws and notifies.
	 */
	protected void ChangeNumClusters (int newNum) {
		ArrayList bins = ComputeBins(0, numDaysInBin);
		mClusteringUtils.SetNumClusters(newNum);
		mClusteringUtils.ClassifyBins(bins);
		DoRepaint(false);
		
		// cluster info change
		mVizPanelMgr.NotifyOnClusteringStatusChange(this);
	}
	
	/**
	 * Repaints only when the state changes, since the border colour depends on it.
	 */
	public void SetActive(boolean active) {
		boolean needRefresh = (mIsActive != active);
		mIsActive = active;
		if (needRefresh) {
			ForceRepaint(false);
		}
	}
}
