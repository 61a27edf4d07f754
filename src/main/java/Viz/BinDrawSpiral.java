package Viz;

import DataProcess.BinData;

import Utils.ClusterAlgo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/*
 * Draw a spiral around the screen with bins marked for each day
 * Blue value draw out from the circle, and second currency is drawn outwards on top of the first
 */

public class BinDrawSpiral extends VizPanel implements KeyListener
{
	// various draw options
	private double spiralDiameter = 20;
	private double barHeight = 15;
	private int numDaysInBin = 1;

	// should we draw the second series
	private boolean showSecondSeries = false;

	// show ticks for each month?
	private boolean showMonthTicks = true;

	// show bin size?
	private boolean showBinSize = false;

	private BufferedImage bimg;

	public BinDrawSpiral() { addKeyListener(this); }
	protected void HandleMousePressed(MouseEvent e) {}
	protected void HandleMouseMoved(MouseEvent e) {}
	protected void HandleMouseDragged(MouseEvent e) {}
	protected void HandleMouseReleased(MouseEvent e) {}

	private Graphics2D createGraphics2D(int w, int h)
	{
		Graphics2D g2 = null;

		// The back buffer is recreated only when the panel size changes, then cleared to white
		// each paint.
		if ( bimg == null || bimg.getWidth() != w || bimg.getHeight() != h )
			bimg = (BufferedImage) createImage(w,h);

		g2 = bimg.createGraphics();
		g2.setBackground( Color.white );
		g2.clearRect(0,0,w,h);
		return g2;
	}

	public void paintComponent( Graphics gfx ) 
    {
		super.paintComponent(gfx);
		// nothing to draw until a data set is set
		if ( mDataSet == null )
			return;
		Graphics2D g = (Graphics2D)gfx;
		Dimension d = getSize();

		Graphics2D g2 = createGraphics2D( d.width, d.height );
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

		int cx = d.width/2, cy = d.height/2;
		int seriesIndex1 = mDataSet.GetSeriesIndexByCode("CAD");
		int seriesIndex2 = mDataSet.GetSeriesIndexByCode("JPY");
		boolean drawTicks = false;

		// compute all the bins for the two series
		ArrayList binValues1 = mDataSet.GetSeriesByIndex(seriesIndex1).ComputeBins(numDaysInBin);
		ArrayList binValues2 = null;
		// Without the second series, or if its code is not found, binValues2 stays null; every
		// read of it is guarded by the same checks.
		if ( showSecondSeries && seriesIndex2>=0)
			binValues2 = mDataSet.GetSeriesByIndex(seriesIndex2).ComputeBins(numDaysInBin);

		// Wider bins draw a slightly smaller spiral; with 1 day c is 24.7 and the outer radius
		// 247, with 10 days it is 220.
		spiralDiameter = 25 - 0.3*numDaysInBin;

		double t=1, c = spiralDiameter;

		// compute the starting point of the spiral
		int binSize = numDaysInBin;
		int binCounter=0;
		double lineGap = barHeight+5;
		double radius = c*10;
		// The starting point is the spiral at t=1, the first point of loop 0; it must match so the
		// first cyan segment has no stray jump.
		int oldX = (int)(cx+(radius-lineGap*(1.0-t))*Math.cos(t*2*Math.PI));
		int oldY = (int)(cy+(radius-lineGap*(1.0-t))*Math.sin(t*2*Math.PI));
		int numLoops = 5;

		int entryIndex = 0;

		// draw spoke lines for months
		if ( showMonthTicks )
		{
			// days in each month...
			int[] monthArray = { 31,28,31,30,31,30,31,31,30,31,30,31 };
			int dayCounter = 0;
			for(int i=0;i<12;i++)
			{
				// Each spoke is placed at the month's starting day as a fraction of a 365-day
				// year, with February taken as 28 days; days run from t=1 down, as in the spiral.
				double temp = 1.0 - dayCounter/365.0;
				double rad = radius+lineGap;
				int tempX1 = (int)(cx+rad*Math.cos(temp*2*Math.PI));
				int tempY1 = (int)(cy+rad*Math.sin(temp*2*Math.PI));
				// Spokes reach from one gap outside the outer loop to one gap inside the innermost
				// loop.
				rad = (radius-(numLoops+1)*lineGap);
				int tempX2 = (int)(cx+rad*Math.cos(temp*2*Math.PI));
				int tempY2 = (int)(cy+rad*Math.sin(temp*2*Math.PI));
				g2.setColor( Color.cyan );
				g2.drawLine(tempX2, tempY2, tempX1, tempY1);
				dayCounter += monthArray[i];
			}

		}

		for (int k=0;k<numLoops;k++)
		{
			binCounter=0;
			t=1;
			for (int i=0;i<365;i++) // drawSpiral
			{
				// Each loop k sits lineGap further in, and within a loop the radius shrinks by
				// another lineGap as t falls from 1 to 0, so the end of one loop meets the start
				// of the next.
				int x = (int)(cx+(radius-k*lineGap-lineGap*(1.0-t))*Math.cos(t*2*Math.PI));
				int y = (int)(cy+(radius-k*lineGap-lineGap*(1.0-t))*Math.sin(t*2*Math.PI));

				g2.setColor( Color.cyan );
				g2.drawLine(oldX, oldY, x, y);

				int x2, y2;

				// A bar is drawn only on the first day of each bin; with numDaysInBin=7, days 0,
				// 7, 14... get bars and the others only advance the spiral.
				if ( binCounter == 0 )
				{
					// draw blue bar
					g2.setColor( Color.blue );
					// The stroke is saved and restored so the cyan spiral line keeps its own
					// stroke.
					Stroke temp = g2.getStroke();
					float strokeSize = 1.0f;
					g2.setStroke( new BasicStroke(strokeSize) );
					double rad = 0;
					if ( entryIndex < binValues1.size() )
						rad = ((BinData)binValues1.get(entryIndex)).mNormalizedValue;

					// draw 2nd series?
					double usedBarHeight = barHeight;
					// With two series each bar gets half the height so both fit within one ring
					// gap.
					if (showSecondSeries)
						usedBarHeight = barHeight/2;

					rad *= usedBarHeight;
					x2 = (int)(x+rad*Math.cos(t*2*Math.PI));
					y2 = (int)(y+rad*Math.sin(t*2*Math.PI));
					g2.drawLine(x, y, x2, y2);

					// draw red bar on top of other series
					if ( showSecondSeries && seriesIndex2 >= 0 )
					{
						rad = 0;
						if ( entryIndex < binValues2.size() )
							rad = ((BinData)binValues2.get(entryIndex)).mNormalizedValue;

						rad *= usedBarHeight;
						// The second series starts at the far end of the first bar's full slot
						// (usedBarHeight), not at the end of the drawn first bar, so each series
						// has its own fixed band.
						x2 = (int)(x+(usedBarHeight+rad)*Math.cos(t*2*Math.PI));
						y2 = (int)(y+(usedBarHeight+rad)*Math.sin(t*2*Math.PI));
						int x3 = (int)(x+usedBarHeight*Math.cos(t*2*Math.PI));
						int y3 = (int)(y+usedBarHeight*Math.sin(t*2*Math.PI));
						g2.setColor( Color.red );
						g2.drawLine(x3, y3, x2, y2);
					}

					g2.setStroke(temp);

					// entryIndex is never reset between loops, so bins run on across all five
					// turns; past the end of the bin list the bar length is zero.
					++entryIndex;
				}
				else
				{
					x2 = (int)(x+2*Math.cos(t*2*Math.PI));
					y2 = (int)(y+2*Math.sin(t*2*Math.PI));
					if (drawTicks)
					{
						g2.setColor( Color.gray );
						g2.drawLine(x, y, x2, y2);
					}

				}
				++binCounter;
				// binSize must stay at least 1 or the modulo divides by zero; the up-arrow handler
				// keeps numDaysInBin from dropping below 1.
				binCounter = binCounter % binSize;
				oldX=x;
				oldY=y;
				// 365 steps of 1/365 take t from 1 down to just above 0, one full turn per loop,
				// one step per day.
				t = t - (1.0/365);
			}
		}


		if ( showBinSize )
		{
			// draw # of days in each bin
			g2.setColor( Color.gray );
			g2.drawString( Integer.toString( numDaysInBin ), 5, d.height-5 );
		}

		g2.dispose();
		g.drawImage( bimg, 0,0,this);
	}

	// keypressed handling
	public void keyPressed( KeyEvent e )
	{
		int key = e.getKeyCode(); 
		boolean consumed = false;

		// instead of zooming -- we bin more or less days together
		if ( key == KeyEvent.VK_UP )
		{
			if ( numDaysInBin >= 2 )
			{
				numDaysInBin--;
				consumed = true;
				repaint();
			}
		}
		else if ( key == KeyEvent.VK_DOWN )
		{
			numDaysInBin++;
			consumed = true;
			repaint();
		}

		if ( key == KeyEvent.VK_LEFT )
		{
			// Bar height never drops below 4 through the left arrow.
			if ( barHeight >= 5 )
			{
				barHeight--;
				consumed = true;
				repaint();
			}
		}
		else if ( key == KeyEvent.VK_RIGHT )
		{
			barHeight++;
			consumed = true;
			repaint();
		}

		// toggle draw month ticks
		else if ( key == KeyEvent.VK_1 )
		{
			showMonthTicks = !showMonthTicks;
			consumed = true;
			repaint();
		}

		// toggle secondary bar
		else if ( key == KeyEvent.VK_2 )
		{
			showSecondSeries = !showSecondSeries;
			consumed = true;
			repaint();
		}

		// toggle bin size display
		else if ( key == KeyEvent.VK_3 )
		{
			showBinSize = !showBinSize;
			consumed = true;
			repaint();
		}

		if ( consumed )
			e.consume();
	}

	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}


	/// Update functions
	public void CurrencySelectionChanged( int inSeries, String inCurrency ) {}
	public void MarkAll(){}
	public void ClearAllMarks(){}
	public void ReverseMarks(){}
	public Color GetColorForSeries( int seriesIndex ){ return null; }
	public void SetColorForSeries( int seriesIndex, Color inColor ){}
	public void DoRepaint( boolean doNotify ){ repaint(); }
	public void ShowMarksChanged( boolean newMode ){}
	public void ShowSecondCurrencyChanged( boolean newVal ){}
	public void OverlaySecondCurrencyChanged( boolean newVal ){}
	public void ConnectLinesChanged( boolean newVal ){}
	public void DisplayStdDevChanged( boolean newVal ){}
	public void DisplayMinMaxChanged( boolean newVal ){}
	public void ShowBinSize( boolean newVal ){}
	public void Init(){}
	public int GetCurrencySeriesIndex( int currencyIndex ){ return 0;  }
	public ArrayList GetBinValues( int currencyIndex, boolean onlySelection ){ return null; }
	public ClusterAlgo GetClusterUtils(){ return null; }

}
