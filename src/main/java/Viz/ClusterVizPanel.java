/*
 * Plots the values of one cluster from a ClusterAlgo as dots joined by lines, with a labelled
 * value axis and one tick per interval, inside a resizable dialog. PaintBufferedImg draws the plot
 * into bimg and copies it to finalImg, which paintComponent and DoRepaint put on screen; mouse
 * movement draws hover details onto finalImg, restoring it from bimg each time. The arrow buttons
 * cycle through the clusters and the arrow keys scroll the plot sideways. Init must run once the
 * panel has a size, because HandlePanelResize moves the buttons it creates, and mouseClicked needs
 * the dialog from CreateContainerDialog.
 */
package Viz;

import UI.UIControls;

import Utils.ClusterAlgo;
import Utils.GraphicUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Component for drawing the values of a selected cluster
 *
 */
public class ClusterVizPanel extends JPanel implements ActionListener,
    MouseListener, MouseMotionListener, KeyListener, ComponentListener {

  /**
   * Supplies the cluster list and the series minimum and maximum; while null, only the border is
   * painted.
   */
  protected ClusterAlgo mClusterAlgo = null;
  /**
   * Index into the list from ExtractClusters; button presses wrap it around, and painting resets
   * it to 0 when it is past the end.
   */
  protected int mClusterInView = 0;

  /**
   * Told when the dialog is hidden.
   */
  protected VizPanelMgr mVizMgr = null;
  
  /**
   * Plot without the hover overlay, kept so the overlay can be erased by copying it again.
   */
  private BufferedImage bimg = null;
  /**
   * What is actually shown: bimg plus any hover overlay.
   */
  private BufferedImage finalImg = null;

  /**
   * Plot area in panel pixels; the left margin holds the tick labels.
   */
  protected Rectangle mDisplayRegion;
  
  /**
   * Also the pixel step of one mIntervalShift unit.
   */
  private int dotSize = 3;
  /**
   * Integer division gives 1, used to centre each dot on its point.
   */
  private int halfDotSize = dotSize/2;
  /**
   * Pixel distance between neighbouring points; it stays -1 until a cluster has been plotted,
   * which makes DrawPointInfo do nothing.
   */
  private int mLeapX = -1;
  
  /**
   * Cleared on every paint and set only when a cluster is drawn, so hover info appears only for a
   * plotted cluster.
   */
  private ClusterAlgo.Cluster mViewedCluster = null;
  
  /**
   * Horizontal scroll in dotSize units; positive values move the plot right, negative ones hide
   * leading points left of the plot area.
   */
  protected int mIntervalShift = 0;
  
  /**
   * actionPerformed compares the command by reference against these same String objects that Init
   * sets on the buttons.
   */
  private static String BTN_LEFT = "BTN_LEFT";
  private static String BTN_RIGHT = "BTN_RIGHT";
  protected JButton leftButton = null;
  protected JButton rightButton = null;
  
  /**
   * Set once by CreateContainerDialog and reused on later calls.
   */
  protected JDialog mDlg = null;
  /**
   * Dialog height before a double-click collapsed it; -1 means not collapsed, so it also acts as
   * the toggle state.
   */
  protected int mSavedHeight = -1;
  
  /**
   * Both set by HandlePanelResize from the plot height.
   */
  private boolean mDrawTickLabels = true;
  private int mTickLabelFontSize = 10;

  
  void SetClusterAlgo(ClusterAlgo clusterAlgo) {
    mClusterAlgo = clusterAlgo;
  }
  
  /**
   * Returns a white-cleared Graphics2D on bimg, first recreating both images at w by h when either
   * one is missing or differs in size, so the two always match. Sizes below 1 are raised to 1. If
   * image creation throws NegativeArraySizeException, the sizes are printed and null is returned.
   */
  private Graphics2D createGraphics2D(int w, int h) {
    Graphics2D g2 = null;
    try {
      // Fix for negative width or height exception
      if (h < 1) {
        h = 1;
      }

      if (w < 1) {
        w = 1;
      }
      
      // Test to make sure images equal the panel size
      boolean needRecreation = false;
      if (bimg == null ||
          bimg.getWidth() != w ||
          bimg.getHeight() != h)
      {
        needRecreation = true;
      }
      
      if (finalImg == null ||
          finalImg.getWidth() != w ||
          finalImg.getHeight() != h)
      {
        needRecreation = true;
      }
      
      if (needRecreation)
      {
        bimg = (BufferedImage) createImage(w, h);
        finalImg = (BufferedImage) createImage(w, h);
      }
      
      g2 = bimg.createGraphics();
      g2.setBackground(Color.white);
      g2.clearRect(0, 0, w, h);
    } catch(java.lang.NegativeArraySizeException e) {
      System.out.println(e.toString());
      System.out.println(String.valueOf(w) + "," + h);
    }

    return g2;
  }
  
  /**
   * The whole plot is rebuilt on every paint, so changes to the cluster list show up on the next
   * repaint.
   */
  public void paintComponent(Graphics gfx) {
    super.paintComponent(gfx);
    Graphics2D g = (Graphics2D) gfx;

    PaintBufferedImg();
    
    g.drawImage(finalImg, 0, 0, this);
  }

  public void RegisterWithVizPanelMgr(VizPanelMgr inMgr) {
    mVizMgr = inMgr;
  }
  
  /**
   * Uses the current size, so it should run after the panel has been laid out.
   */
  public void Init() {
    Dimension d = getSize();
    
    mDisplayRegion = new Rectangle(40, 0, d.width-45, d.height-30);

    // With no layout manager the buttons keep the locations and sizes set here and in
    // HandlePanelResize.
    setLayout(null);
    
    rightButton = new JButton();
    
    this.add(rightButton);
    rightButton.setLocation(10, d.height-10);
    rightButton.setSize(10, 10);
    
    // A missing icon resource leaves the button without an icon rather than failing.
    URL imgURL = UIControls.class.getResource("small_arrow_right.gif");
    if (imgURL != null) {
      rightButton.setIcon(new ImageIcon(imgURL));
    }
    rightButton.setActionCommand(BTN_RIGHT);
    rightButton.addActionListener(this);

    leftButton = new JButton();
    
    this.add(leftButton);
    leftButton.setLocation(0, d.height-10);
    leftButton.setSize(10, 10);

    imgURL = UIControls.class.getResource("small_arrow_left.gif");
    if (imgURL != null) {
      leftButton.setIcon(new ImageIcon(imgURL));
    }
    
    leftButton.setActionCommand(BTN_LEFT);
    leftButton.addActionListener(this);
    
    this.addKeyListener(this);
    this.addMouseListener(this);
    this.addMouseMotionListener(this);
  }

  /**
   * Normalizes each value to 0..1 between the series minimum and maximum, then maps it from the
   * bottom of mDisplayRegion upwards. For example, with min 0, max 10, value 2.5 and a region at y
   * 5 with height 100, the point lands at y 105 - 25 = 80.
   */
  private void PaintBufferedImg() {
    Dimension d = getSize();
    mViewedCluster = null;

    // The image leaves out the bottom 10 pixels of the panel, the strip where the arrow buttons
    // sit.
    Graphics2D g2 = createGraphics2D(d.width, d.height-10);
    
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
          RenderingHints.VALUE_ANTIALIAS_ON);

    boolean drawBorder = true;

    if (drawBorder) {
      g2.setColor(Color.black);
      g2.drawRect(0, 0, d.width-1, d.height-1 - 10);        
    }

    Vector clusterList = null;
    if (mClusterAlgo != null) {
      clusterList = mClusterAlgo.ExtractClusters();
    }
    
    // If the cluster in view is no longer on the list, show another one
    if (clusterList != null && mClusterInView >= clusterList.size()) {
      // Only an index past the end is reset; -1, which the left button gives on an empty list,
      // draws no cluster.
      mClusterInView = 0;
    }
    
    if (clusterList != null) {
      if (mClusterInView >= 0 && mClusterInView < clusterList.size()) {
        g2.setColor(GraphicUtils.GetColorForCluster(mClusterInView));
        ClusterAlgo.Cluster auxCluster = (ClusterAlgo.Cluster) clusterList.elementAt(mClusterInView);
        
        mViewedCluster = auxCluster;

        double maxY = 0.0;
        double minY = 0.0;
        
        // Fixed to false, so every cluster shares the series-wide vertical scale and clusters can
        // be compared by eye.
        final boolean computeMinMax = false;
        if (computeMinMax) {
          for (int i=0; i<auxCluster.mValues.length; i++) {
            double y = auxCluster.mValues[i];
  
            if (y < minY || i==0) {
              minY = y;
            }

            if (y > maxY || i==0) {
              maxY = y;
            }
          }
        } else {
          maxY = mClusterAlgo.GetSeriesMaxValue();
          minY = mClusterAlgo.GetSeriesMinValue();
        }

        int oldX = -1;
        int oldY = -1;
        
        int xLoc = 0;
        int yLoc = 0;
        
        // The first point starts at the region's left edge, moved by the scroll in dotSize steps.
        xLoc = mDisplayRegion.x + (mIntervalShift*dotSize);
        
        // Compute leap in X
        int numIntervals = auxCluster.mValues.length;
        // For example, a width of 255 and 50 values gives 5 pixels; 200 values give 1, raised to
        // dotSize, so later points run past the right edge and are cut off by the break below.
        mLeapX = mDisplayRegion.width/numIntervals;
        if (mLeapX < dotSize) {
          mLeapX = dotSize;
        }

        for (int i = 0; i < auxCluster.mValues.length; i++) {
          if ((xLoc >= mDisplayRegion.getMaxX())) {
            // Out of scope !!
            break;
          }
          
          // Points scrolled left of the plot area are skipped, but xLoc still advances so the
          // spacing is kept.
          if (xLoc >= mDisplayRegion.x) {
            double y = auxCluster.mValues[i];

            y = (y - minY) / (maxY - minY);
            yLoc = (int) (mDisplayRegion.getMaxY() - (mDisplayRegion.height * y));

          // Center the point
            g2.fillRect(xLoc-halfDotSize, yLoc-halfDotSize, dotSize, dotSize);

            // Each line joins back to the previously drawn point, so the first visible point gets
            // no line.
            if (oldX >= 0 && oldY >= 0) {
              g2.drawLine(xLoc, yLoc, oldX, oldY);
            }
            
            oldX = xLoc;
            oldY = yLoc;
          }
          xLoc += mLeapX;
        }
        
        DrawAxes(g2, auxCluster.mValues.length);
      }
    }
    g2.dispose();
    
    // Copying bimg into finalImg starts the shown image without any earlier hover overlay.
    g2 = finalImg.createGraphics();
    g2.setBackground(Color.white);
    g2.drawImage(bimg, 0, 0, this);
    g2.dispose();
  }

  /**
   * Draws the frame, ten value ticks from the minimum upwards in steps of a tenth of the range,
   * and one bottom tick per interval starting at the region's left edge.
   */
  private void DrawAxes(Graphics2D g2, int numIntervals) {
    // Draw a data axis on the left hand side and perhaps a time axis on the
    // bottom.
    int numTicks = 10;
    double yRatio = 0.0;
    
    g2.setColor(Color.gray);
    g2.drawRect((int)mDisplayRegion.getMinX(), 
        (int)mDisplayRegion.getMinY(), 
        mDisplayRegion.width, 
        mDisplayRegion.height); 
    
    g2.setColor(Color.black);
    double maxY = mClusterAlgo.GetSeriesMaxValue();
    double minY = mClusterAlgo.GetSeriesMinValue();
    int y = 0;

    java.text.NumberFormat numFormat = NumberFormat.getInstance();
    numFormat.setMinimumFractionDigits(3);
    numFormat.setMaximumFractionDigits(3);

    if (mDrawTickLabels) {
      Font smallFont = new Font("Serif", Font.PLAIN, mTickLabelFontSize);
      Font saveFont = g2.getFont();

      g2.setFont(smallFont);

      // Ticks run from ratio 0.0 to 0.9, so the maximum itself gets no tick; with min 0 and max 5
      // the labels read 0.000, 0.500 up to 4.500.
      for (int i=0; i<numTicks; i++) {
        y = (int) (mDisplayRegion.getMaxY() - (yRatio * mDisplayRegion.height));

        // Draw a tick
        g2.drawLine(mDisplayRegion.x-3, y, mDisplayRegion.x, y);

        double valueInTick = (yRatio * (maxY - minY)) + minY;
        
        String valStr = numFormat.format(valueInTick);

        // Labels start at x 1 in the left margin, with the text baseline on the tick.
        g2.drawString(valStr, 1, y);
        
        yRatio += 1.0/numTicks;
      }

      g2.setFont(saveFont);
    }

    g2.setColor(Color.black);
    int x = mDisplayRegion.x;
    
    // Bottom ticks use the same mLeapX spacing as the points but do not follow mIntervalShift.
    numTicks = numIntervals;
    for (int i = 0; i < numTicks; i++) {
      // Draw a tick
      g2.drawLine(x, (int) (mDisplayRegion.getMaxY() + 3), x, (int) mDisplayRegion
          .getMaxY());

      x += mLeapX;
    }

  }

  /**
   * Erases the previous overlay by copying bimg again, then, for a point inside the plot area,
   * marks the nearest interval: a gray line up to its value, a mark beside the value axis, the
   * interval number under the plot and the value written vertically left of the axis. The result
   * goes straight onto the panel through getGraphics instead of waiting for a repaint.
   */
  protected void DrawPointInfo(Point p) {
    Graphics2D g2;
    
    if (mLeapX < 0) {
      return;
    }

    if (mViewedCluster == null) {
      return;
    }

    g2 = finalImg.createGraphics();
    g2.drawImage(bimg, 0, 0, this);

    if (mDisplayRegion.contains(p) && mViewedCluster != null) {
      System.out.println("DrawPointInfo");
      // The interval index is 1-based relative to the first drawn point, which mIntervalShift
      // moves. For example, with mLeapX 5, no shift and p.x 52 on a region at x 40, the index is
      // 12/5 + 1 = 3.
      int firstX = mDisplayRegion.x + mIntervalShift*dotSize;
      int intervalIndex = (int) (((double)(p.x - firstX) / mLeapX)) + 1;
      
      System.out.println(intervalIndex);
      
      double y = 0.0;
      double maxY = mClusterAlgo.GetSeriesMaxValue();
      double minY = mClusterAlgo.GetSeriesMinValue();
      
      // An index outside the values leaves y at 0.0, so the marker shows that value.
      if (intervalIndex >= 1 && 
          intervalIndex <= mViewedCluster.mValues.length)
      {
        y = mViewedCluster.mValues[intervalIndex-1];
      }
      
      double yRatio = (y - minY)/(maxY - minY);

      int locX = (intervalIndex-1)*mLeapX + firstX;
      int locY = (int) (mDisplayRegion.getMaxY() - (mDisplayRegion.height * yRatio));

      g2.setColor(Color.lightGray);
      g2.drawLine(locX, (int) mDisplayRegion.getMaxY(), locX, locY);
      g2.drawLine(mDisplayRegion.x, locY, mDisplayRegion.x - 5, locY);

      g2.setColor(Color.black);

      Dimension d = getSize();
      
      java.text.NumberFormat numFormat = NumberFormat.getInstance();
      numFormat.setMinimumFractionDigits(3);
      numFormat.setMaximumFractionDigits(3);

      FontMetrics fm = g2.getFontMetrics();
      String valStr = "";
      
      valStr += intervalIndex;
      Rectangle2D rect = fm.getStringBounds(valStr, g2);

      int strWidth = (int) (rect.getWidth());

      // Moves the index label left so it stays within the panel width.
      if (locX + strWidth > d.width) {
        locX -= (locX + strWidth - d.width);
      }
      g2.drawString(valStr, locX, (int) mDisplayRegion.getMaxY() + 15);

      valStr = numFormat.format(y);
      rect = fm.getStringBounds(valStr, g2);

      strWidth = (int) (rect.getWidth());

      // The rotated text runs upward from locY, so locY is kept at least as large as the text
      // width to stop it leaving the top.
      if (locY < strWidth) {
        locY = strWidth;
      }
      
      g2.translate(mDisplayRegion.x-8, locY);
      g2.rotate(-Math.PI / 2);

      g2.drawString(valStr, 0, 0);
    }

    g2.dispose();
    g2 = (Graphics2D) this.getGraphics();
    g2.drawImage(finalImg, 0, 0, this);
    g2.dispose();
  }
  
   /**
    * Repaints at once through getGraphics instead of queueing a repaint, so the new cluster shows
    * while the button event is still being handled.
    */
   public void DoRepaint() {
      Graphics2D g = (Graphics2D) getGraphics();
      PaintBufferedImg();
      g.drawImage(finalImg, 0, 0, this);
      g.dispose();
  }

  public void actionPerformed(ActionEvent event) {
    String cmdString = event.getActionCommand();

    if (mClusterAlgo == null) {
      mClusterInView = 0;
      return;
    }
    
    boolean needRepaint = false;

    Vector clusterList = mClusterAlgo.ExtractClusters();
    
    if (clusterList == null) {
      System.out.println("No cluster list");
      return;
    }
    
    // Both directions wrap: left from 0 goes to the last cluster, right from the last goes to 0.
    if (cmdString == BTN_LEFT) {
      mClusterInView--;
      if (mClusterInView < 0) {
        mClusterInView = clusterList.size() - 1;
      }
      needRepaint = true;
    } else if (cmdString == BTN_RIGHT) {
      mClusterInView++;

      if (mClusterInView >= clusterList.size() ) {
        mClusterInView = 0;
      }
      
      needRepaint = true;
    }

    if (needRepaint) {
      DoRepaint();
    }
  }
  
  /**
   * Each press moves the plot by dotSize pixels: left moves it right, right moves it left. Key
   * events arrive only when the panel has focus, which mousePressed requests.
   */
  public void keyPressed(KeyEvent e) {
    int key = e.getKeyCode();
    boolean consumed = false;

    if (key == KeyEvent.VK_LEFT) {
      mIntervalShift++;
      repaint();
      consumed = true;
    } else if (key == KeyEvent.VK_RIGHT) {
      mIntervalShift--;
      repaint();
      consumed = true;
    } 
    
    if (consumed) {
      e.consume();
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
    DrawPointInfo(e.getPoint());
  }

  public void mousePressed(MouseEvent e) {
    requestFocus();
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
    // A point outside the plot area only clears the overlay.
    DrawPointInfo(new Point(-1,-1));
  }

  public void mouseDragged(MouseEvent e) {
  }

  /**
   * A double-click collapses the dialog to 50 pixels high and a second one restores the saved
   * height; the width is kept.
   */
  public void mouseClicked(MouseEvent e) {
    Dimension d = mDlg.getSize();

    if (e.getClickCount() == 2) {
      
      if (mSavedHeight < 0) {

        mSavedHeight = d.height;
        
        mDlg.setSize(new Dimension(d.width, 50));
        
        mDlg.repaint();
        
      } else {
        mDlg.setSize(new Dimension(d.width, mSavedHeight));
        
        mDlg.repaint();
        
        mSavedHeight = -1;
      }
    }
  }

  /**
   * This listener is registered on the dialog, so hiding it tells the manager the viewer is no
   * longer shown.
   */
  public void componentHidden(ComponentEvent e) {
    if (mVizMgr != null) {
      mVizMgr.SetShowClusterViewer(false);
    }
  }

  public void componentMoved(ComponentEvent e) {
  }

  /**
   * Driven by the dialog's resize events, since CreateContainerDialog registers this panel on the
   * dialog.
   */
  public void componentResized(ComponentEvent e) {
    HandlePanelResize();
  }

  public void componentShown(ComponentEvent e) {
  }
  
  /**
   * Fits the plot area to the new size and picks a tick-label font size of 80% of a tenth of its
   * height, capped at 10. For example, a 250-pixel panel gives a 215-pixel area, 17, capped to 10;
   * a 50-pixel collapsed panel gives 1, so labels are dropped and the area widens into the label
   * margin.
   */
  protected void HandlePanelResize() {
    Dimension d = this.getSize();
    
    mDisplayRegion = new Rectangle(40, 5, d.width-45, d.height-35);

    int numTicks = 10;
    mDrawTickLabels = true;
    
    int fontSize = (int)((mDisplayRegion.height * 0.80)/numTicks);
    
    if (fontSize > 10) {
      fontSize = 10;
    } else if (fontSize <= 4) {
      mDrawTickLabels = false;
    }
    
    mTickLabelFontSize = fontSize;
    
    if (!mDrawTickLabels) {
      mDisplayRegion = new Rectangle(10, 5, d.width-15, d.height-20);
    }
    
    // Keeps the buttons on the bottom strip that the plot image leaves out; needs Init to have
    // created them.
    rightButton.setLocation(10, d.height-10);
    leftButton.setLocation(0, d.height-10);
    
  }

  /**
   * Builds a non-modal 300 by 250 dialog holding this panel on the first call and returns the same
   * dialog on later calls.
   */
  JDialog CreateContainerDialog(JFrame ownerFrame) {
    if (mDlg != null) {
      return mDlg;
    }
    
    mDlg = new JDialog(ownerFrame, false);
    mDlg.setLocationRelativeTo(ownerFrame);

    mDlg.setTitle("Cluster Viewer");
    mDlg.setSize(new Dimension(300, 250));
    mDlg.addComponentListener(this);
    this.setPreferredSize(new Dimension(300, 250));
    mDlg.getContentPane().add(this);
    
    return mDlg;
  }
}
