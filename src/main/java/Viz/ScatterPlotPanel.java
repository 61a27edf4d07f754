/*
 * Draws a scatter plot of two series as small crosses, one per pair of bins, placed by their
 * normalized values inside a display region, with a red least-squares line fitted to those
 * normalized values. All drawing goes into an off-screen image that PaintBufferedImg rebuilds, and
 * both paintComponent and DoRepaint copy that image to the screen. AttachDataSet must come before
 * SetValues, because SetValues reads each series' global min and max from the data set. Init or a
 * resize must set mDisplayRegion before the first paint. Moving the mouse repaints and then
 * overlays the data values under the pointer, and a double click toggles the height of the dialog
 * made by CreateContainerDialog.
 */
package Viz;

import DataProcess.BinData;
import DataProcess.DataSet;
import DataProcess.TimeSeries;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * ScatterPlotPanel plots the normalized bin values of two series against each other, together with their
 * regression line.  It is shown inside the JDialog mDlg.
 */
public class ScatterPlotPanel extends JPanel implements MouseListener, MouseMotionListener, ComponentListener
{
	/**
	 * Lists of BinData where entry i of each list makes one point, so the y list needs at least as
	 * many entries as the x list.
	 */
	protected ArrayList mXValues = null;
	protected ArrayList mYValues = null;

	/**
	 * Global range of each series, used only to turn a pointer position back into a data value in
	 * DrawPointInfo; the plotted points use normalized values instead.
	 */
	protected double maxX, minX, maxY, minY;
	
	/**
	 * Off-screen image, reallocated only when the requested width or height differs from its own.
	 */
	private BufferedImage bimg = null;
	
	protected Rectangle mDisplayRegion;
	private int dotSize = 3;
	/**
	 * Integer division: a dot size of 3 gives arms of 1 pixel on each side of the center, so each
	 * cross spans 3 pixels.
	 */
	private int halfDotSize = dotSize / 2;

	private DataSet mDataSet;
	protected JDialog mDlg = null;
	protected VizPanelMgr mVizMgr = null;
	/**
	 * Dialog height saved by the first double click; -1 means the dialog is not shrunk.
	 */
	protected int mSavedHeight = -1;
	
	/**
	 * Index 0 colors the x-axis ticks and value label, index 1 the y-axis ones; SetColorForSeries
	 * writes into this two-element array.
	 */
	Color[] mCurrencyColor = { Color.blue, Color.red};
	
	/**
	 * Least-squares fit of normalized y on normalized x, recomputed on every paint.
	 */
	double mCorrIntercept = 0.0, mCorrSlope = 0.0;
	
	public void RegisterWithVizPanelMgr(VizPanelMgr inMgr)
	{
	    mVizMgr = inMgr;
	}
	
	
	public void SetValues(ArrayList xValues, int currencyIndex_X, ArrayList yValues, int currencyIndex_Y)
	{
		this.mXValues = xValues;
		this.mYValues = yValues;
		
		//this is the global min and max values of the series
		
		TimeSeries ts = this.mDataSet.GetSeriesByIndex(currencyIndex_X);
		maxX = ts.GetMax();
		minX = ts.GetMin();
		
		ts = this.mDataSet.GetSeriesByIndex(currencyIndex_Y);
		maxY = ts.GetMax();
		minY = ts.GetMin();		
	}
	
	private Graphics2D createGraphics2D(int w, int h)
	{
		Graphics2D g2 = null;
		if (bimg == null || bimg.getWidth() != w || bimg.getHeight() != h)
            bimg = (BufferedImage)createImage(w, h);
		g2 = bimg.createGraphics();
	    g2.setBackground(Color.white);
		g2.clearRect(0, 0, w, h);
		return g2;
	}	
	
	public void paintComponent(Graphics gfx)
	{
        super.paintComponent(gfx);
    	Graphics2D g = (Graphics2D)gfx;
		PaintBufferedImg();
		g.drawImage(bimg, 0, 0, this);
		
	}
	
	
	
	public void Init()
	{
		this.HandlePanelResize(); //init bounds region
		
		ToolTipManager.sharedInstance().registerComponent(this);
		this.addMouseMotionListener(this);
		this.addMouseListener(this);
	}
	
	public void AttachDataSet(DataSet inDataSet, boolean doRepaint)
	{
		this.mDataSet = inDataSet;

		if (this.bimg != null && doRepaint)
			DoRepaint();
	}	
	
	private void PaintBufferedImg()
	{
		Dimension d = getSize();
		Graphics2D g2 = createGraphics2D(d.width, d.height);
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (mXValues == null || mYValues == null)
		{
			g2.dispose();
			return;
		}

		boolean drawBorder = true;
		if (drawBorder)
		{
			g2.setColor(Color.black);
			g2.drawRect(0, 0, d.width - 1, d.height - 1);
		}				
		
		BinData binVals = null;
        int xLoc, yLoc;
        
		// plot each (x, y) pair as a small cross

		if (this.mXValues != null && this.mYValues != null)
		{
			g2.setColor(Color.black);
			for (int i = 0; i < mXValues.size(); i++)
			{
				binVals = (BinData) mXValues.get(i);
				double x = binVals.mNormalizedValue;				
				binVals = (BinData) mYValues.get(i);
				double y = binVals.mNormalizedValue;				
				// Example with region x = 20, width = 270, maxY = 230, height = 230: normalized x
				// 0.5 maps to 155, and y 0.25 maps to 230 - 57.5 = 172 after truncation, since
				// screen y grows downward.
				xLoc = (int) (mDisplayRegion.x + mDisplayRegion.width*x);
				yLoc = (int) (mDisplayRegion.getMaxY() - mDisplayRegion.height*y);
				
				g2.drawLine(xLoc, yLoc - halfDotSize, xLoc, yLoc + halfDotSize); 
				g2.drawLine(xLoc - halfDotSize, yLoc, xLoc + halfDotSize, yLoc); 
			}	
		}
		
		//compute the regression line and draw it
		this.ComputeRegressionLine();		
		// The line is evaluated at normalized x = 0 and x = 1, then scaled like the points; for
		// intercept 0.1, slope 0.8, height 230 and maxY 230, it runs from y 207 to y 23.
		double x1 = 0, y1 = (int)(mDisplayRegion.getMaxY() - mCorrIntercept*mDisplayRegion.height);
		double x2Val = 1.0;
		double y2Val = mDisplayRegion.getMaxY() - mDisplayRegion.height*(mCorrIntercept + mCorrSlope*x2Val);
		int y2Int = (int)y2Val;
		x1 *= mDisplayRegion.width;
		x2Val *= mDisplayRegion.width;
		
		g2.setColor(Color.red);				
		g2.drawLine((int)(x1 + mDisplayRegion.x), (int)y1, (int)(x2Val + mDisplayRegion.x), y2Int);
		
		this.DrawAxes(g2);
				
				
		g2.dispose();
	}
	
	private void DrawAxes(Graphics2D g2)
	{
		int numTicks = 10;
		
		g2.setColor(Color.gray);
		g2.drawRect((int)mDisplayRegion.getMinX(), (int)mDisplayRegion.getMinY(),
			mDisplayRegion.width, mDisplayRegion.height); 
		

		//draw Y axis ticks
		int y = (int)mDisplayRegion.getMaxY();
		g2.setColor(this.mCurrencyColor[1]);
		// Ticks step up from the bottom by height/10 in integer division, so a height of 230 gives
		// ticks at 230, 207, ... 23, and the top edge gets no tick.
		for (int i = 0; i < numTicks; i++)
		{
			g2.drawLine(mDisplayRegion.x - 3, y, mDisplayRegion.x, y); //horiz line
			y -= mDisplayRegion.height/numTicks;
		}
		
		//draw X axis ticks
		g2.setColor(this.mCurrencyColor[0]);
		int x = mDisplayRegion.x;
		for (int i = 0; i < numTicks; i++)
		{
			g2.drawLine(x, (int)mDisplayRegion.getMaxY() + 3, x, (int)mDisplayRegion.getMaxY()); //vert line
			x += mDisplayRegion.width/numTicks;
		}
	}	
	
	protected void DrawPointInfo(Point p)
	{
		// Repainting first erases the overlay left by the previous pointer position.
		this.DoRepaint();
				
		Dimension d = null;
		Graphics2D g2 = (Graphics2D)getGraphics();

		// The point (-1,-1) sent by mouseExited falls outside the region, so only the repaint
		// happens and the overlay is cleared.
		if (mDisplayRegion.contains(p))
		{
			double xRatio = (double)(p.x - mDisplayRegion.x)/(double)mDisplayRegion.width;
			double yRatio = (double)(p.y - mDisplayRegion.y)/(double)mDisplayRegion.height;
			
			// Linear interpolation over the global range; for example, xRatio 0.5 with minX 1.0
			// and maxX 2.0 gives 1.5.
			double xVal = (maxX - minX)*xRatio + minX;
			// the y axis grows upwards, while yRatio is measured from the top
			double yVal = (maxY - minY)*(1.0 - yRatio) + minY;
			
			int locX = (int)(mDisplayRegion.width*xRatio + mDisplayRegion.x);
			int locY = (int)(mDisplayRegion.height*yRatio + mDisplayRegion.y);
			
			//draw vertical line from axis
			g2.setColor(Color.black);
			g2.drawLine(locX, (int)mDisplayRegion.getMaxY() + 5, locX, (int)mDisplayRegion.getMaxY()); //vert line
			//horiz line
			g2.drawLine(mDisplayRegion.x - 5, locY, mDisplayRegion.x, locY); //horiz line			
	
			d = this.getSize();
			
			String valStr;
	        NumberFormat numFormat = NumberFormat.getInstance();
	        numFormat.setMinimumFractionDigits(3);
	        numFormat.setMaximumFractionDigits(3);
	        
			FontMetrics fm = g2.getFontMetrics();
			valStr = numFormat.format(xVal);				
			Rectangle2D rect = fm.getStringBounds(valStr, g2);
			int strWidth = (int)rect.getWidth();
			// Shifts the label left by the amount it would overflow, so its right end meets the
			// panel edge.
			if (locX + strWidth > d.width)
			{
				//back up amount of the string's width
				locX -= ((locX + strWidth) - d.width); 
			}
			g2.setColor(this.mCurrencyColor[0]);
			g2.drawString(valStr, locX, d.height - 2);


			//now, the text is rotated pi/2 counterclockwise
			g2.setColor(this.mCurrencyColor[1]);
			valStr = numFormat.format(yVal);				
			rect = fm.getStringBounds(valStr, g2);
			strWidth = (int)rect.getWidth();
			// After rotation the string extends upward from locY by its width, so locY is raised
			// to at least that width to keep the text on screen.
			if (locY < strWidth)
			{
				//keep the rotated string inside the panel
				locY = strWidth;
			}
			
			// Translating and then rotating by -pi/2 makes the text read bottom to top at x = 10;
			// the graphics object is disposed afterward, so the transform does not carry over.
			g2.translate(10,locY);
			g2.rotate(-Math.PI/2); 
			g2.drawString(valStr, 0, 0);
		}
		
	    g2.dispose();		
	}	
	
	protected void ComputeRegressionLine()
	{
		double sumX = 0, sumY = 0, sumXSquare = 0, sumYSquare = 0, sumXY = 0;
		BinData binVals;
		for (int i = 0; i < mXValues.size(); i++)
		{
			binVals = (BinData) mXValues.get(i);
			double x = binVals.mNormalizedValue;				
			sumX += x;
			sumXSquare += x*x;
			
			binVals = (BinData) mYValues.get(i);
			double y = binVals.mNormalizedValue;
			sumY += y;
			sumYSquare += y*y;
			
			sumXY += (x*y);
		}

		int n = mXValues.size();
		// Least squares: slope = (n*sum(xy) - sum(x)*sum(y)) / (n*sum(x^2) - sum(x)^2) and
		// intercept = (sum(y) - slope*sum(x)) / n; with an empty list or identical x values the
		// denominator is zero, and double arithmetic yields NaN or infinity.
		mCorrSlope = ((double)n*sumXY - sumX*sumY)/((double)n*sumXSquare - sumX*sumX);
		mCorrIntercept = (sumY - mCorrSlope*sumX)/(double)n;
		System.out.println("slope=" + mCorrSlope);
		System.out.println("intercept=" + mCorrIntercept);
	}
	
	public String getToolTipText(MouseEvent event)
	{
		// Returns null, so no tooltip appears even though the panel is registered with the tooltip
		// manager.
		return null;
	}	
	
	public void DoRepaint()
	{
		// Draws straight to the screen outside Swing's paint cycle, rebuilding the buffer first.
		Graphics2D g = (Graphics2D)getGraphics();
		this.PaintBufferedImg();
		g.drawImage(bimg, 0, 0, this);
		g.dispose();
	}	

	public void SetColorForSeries(int seriesIndex, Color inColor)
	{
		mCurrencyColor[seriesIndex] = inColor;
	}

	public void mouseMoved(MouseEvent e)
	{
		this.DrawPointInfo(e.getPoint());
	}
	public void mouseDragged(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}	
	public void mouseExited(MouseEvent e) { this.DrawPointInfo(new Point(-1,-1)); }	
	
	/**
	 * Allow user to double click to shrink the height of the dialog.
	 * If user double clicks again, then the size will revert to its old height.
	 */
	public void mouseClicked(MouseEvent e)
	{
		// The first double click shrinks the dialog to 50 pixels high, keeping its width; the
		// second restores the saved height and resets mSavedHeight to -1.
		Dimension d = mDlg.getSize();
		if (e.getClickCount() == 2)
		{
			if (mSavedHeight < 0)
			{
				mSavedHeight = d.height;
				mDlg.setSize(new Dimension(d.width, 50));
				mDlg.repaint();
			}
			else
			{
				mDlg.setSize(new Dimension(d.width, mSavedHeight));
				mDlg.repaint();
				mSavedHeight = -1;
			}
		}		
	}	

	/**
	 * This listener is added to the dialog, so hiding the dialog tells the manager that the
	 * scatter plot is no longer shown.
	 */
	public void componentHidden(ComponentEvent e)
	{
		if (this.mVizMgr != null)
			this.mVizMgr.SetShowScatterPlot(false);
	}

	public void componentMoved(ComponentEvent e)
	{
	}
	public void componentResized(ComponentEvent e)
	{
		this.HandlePanelResize();
	}
	public void componentShown(ComponentEvent e) {}	
	
	protected void HandlePanelResize()
	{
		Dimension d = getSize();
		// The left and bottom margins of 20 pixels leave room for ticks and the value labels, and
		// 10 pixels stay free on the right; for example, a 300x250 panel gives a region x = 20,
		// width = 270, height = 230.
		this.mDisplayRegion = new Rectangle(20, 0, d.width - 30, d.height - 20);
	}	

	JDialog CreateContainerDialog(JFrame ownerFrame)
	{
		// Each panel gets one dialog, and later calls return the existing one.
		if (this.mDlg != null)
			return this.mDlg;

		this.mDlg = new JDialog(ownerFrame, false);
		mDlg.setLocationRelativeTo(ownerFrame);
		mDlg.setTitle("Scatter Plot Viewer");
		mDlg.setSize(new Dimension(300, 250));
		mDlg.addComponentListener(this);
		this.setPreferredSize(new Dimension(300, 250));
		mDlg.getContentPane().add(this);
		return this.mDlg;
	}	
}
