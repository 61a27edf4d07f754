package Viz;

import DataProcess.DataSet;

import UI.BinXApplication;
import UI.UIControls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Starts the program through BinXApplication.main and gives the tests its parts, a data set
 * written to a CSV file and simple looks at what a component draws.
 */
public class AppFixture
{
	public interface Action { void Run() throws Exception; }

	public JFrame mFrame;
	public VizPanelMgr mMgr;
	public BinDrawTrapez[] mPanels = new BinDrawTrapez[2];
	public UIControls mControls;
	public DataSet mDataSet;

	public static AppFixture Start() throws Exception
	{
		AppFixture app = new AppFixture();
		// Frames that already exist are noted so the one main opens can be told apart.
		List before = Arrays.asList(Frame.getFrames());
		BinXApplication.main(new String[0]);
		// An empty EDT task lets events queued by main run before the frame is searched.
		OnEdt(() -> {});
		for (Frame f : Frame.getFrames())
			if (!before.contains(f))
				app.mFrame = (JFrame)f;
		// Panels are taken in content pane order, so mPanels[0] is the first one added.
		int k = 0;
		for (Component c : app.mFrame.getContentPane().getComponents())
		{
			if (c instanceof BinDrawTrapez)
				app.mPanels[k++] = (BinDrawTrapez)c;
			if (c instanceof UIControls)
				app.mControls = (UIControls)c;
		}
		app.mMgr = app.mPanels[0].mVizPanelMgr;
		return app;
	}

	public void Stop() throws Exception
	{
		OnEdt(() -> mFrame.dispose());
	}

	/** Reads a CSV of the given length and hands it to the viz manager, as File > Open does. */
	public DataSet Load(int rows) throws Exception
	{
		DataSet ds = new DataSet();
		// The result of ReadDataFile is not checked here.
		ds.ReadDataFile(WriteCsv(rows).getPath());
		// SetData runs on the EDT, as a menu action would.
		OnEdt(() -> mMgr.SetData(ds));
		mDataSet = ds;
		return ds;
	}

	/** Daily rows from 01/01/95: CHF flat, CAD and JPY waves, GBP rising. */
	public static File WriteCsv(int rows) throws Exception
	{
		File file = File.createTempFile("rates", ".csv");
		file.deleteOnExit();
		// MM/dd/yy is the date form DataSet reads, as DataRulesTest shows.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
		GregorianCalendar cal = new GregorianCalendar(1995, 0, 1);
		try (PrintWriter out = new PrintWriter(file))
		{
			out.println("Date,CHF,CAD,GBP,JPY");
			for (int i = 0; i < rows; i++)
			{
				// Column order is CHF 1.3, CAD around 1.4 +/- 0.2, GBP from 0.6 up by 0.0001 a
				// day, and JPY around 100 +/- 10.
				out.println(format.format(cal.getTime()) + ",1.3," + (1.4 + 0.2 * Math.sin(i / 30.0)) + ","
					+ (0.6 + i * 0.0001) + "," + (100 + 10 * Math.cos(i / 45.0)));
				cal.add(GregorianCalendar.DAY_OF_MONTH, 1);
			}
		}
		return file;
	}

	public static void OnEdt(Action action) throws Exception
	{
		// An exception thrown in the task is carried back and rethrown on the calling thread.
		// invokeAndWait throws when called on the EDT itself, so callers must be off it.
		Exception[] failure = { null };
		SwingUtilities.invokeAndWait(() -> {
			try { action.Run(); } catch (Exception e) { failure[0] = e; }
		});
		if (failure[0] != null)
			throw failure[0];
	}

	/** Clicks the menu bar item or tool button with this text. */
	public void Click(String text) throws Exception
	{
		AbstractButton button = FindButton(text);
		OnEdt(() -> button.doClick());
	}

	public AbstractButton FindButton(String text)
	{
		return Find(mFrame.getRootPane(), text);
	}

	/** The button or menu item with this text under root, in menus and sub-menus too. */
	public static AbstractButton Find(Object root, String text)
	{
		List found = new ArrayList();
		Collect(root, found);
		for (Object o : found)
			if (text.equals(((AbstractButton)o).getText()))
				return (AbstractButton)o;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Walks menus through getMenuComponents, because their items live in a popup and not among the
	 * menu's own children. Menu items are not descended further.
	 */
	public static void Collect(Object item, List found)
	{
		if (item instanceof AbstractButton)
			found.add(item);
		if (item instanceof JMenu)
			for (Component c : ((JMenu)item).getMenuComponents())
				Collect(c, found);
		else if (item instanceof MenuElement && !(item instanceof JMenuItem))
			for (MenuElement e : ((MenuElement)item).getSubElements())
				Collect(e, found);
		else if (item instanceof Container && !(item instanceof JMenuItem))
			for (Component c : ((Container)item).getComponents())
				Collect(c, found);
	}

	public static void Key(Component target, int keyCode, int modifiers) throws Exception
	{
		OnEdt(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
			modifiers, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Sends a press (or drag, or release) of the button given by its down mask. */
	public static void Mouse(Component target, int id, int x, int y, int modifiers) throws Exception
	{
		// Drag events report NOBUTTON, as AWT does. Other events name the button taken from the
		// down mask.
		int button = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
		OnEdt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers,
			x, y, 1, false, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button)));
	}

	/** Left press and release on bin i of a time series panel, with extra modifiers. */
	public static void ClickBin(BinDrawTrapez panel, int i, int modifiers) throws Exception
	{
		int x = BinX(panel, i);
		Mouse(panel, MouseEvent.MOUSE_PRESSED, x, 100, InputEvent.BUTTON1_DOWN_MASK | modifiers);
		Mouse(panel, MouseEvent.MOUSE_RELEASED, x, 100, modifiers);
	}

	/** Panel x of bin i: the drawn image sits 1 px right, and bin 0's mark starts 1 px left of it. */
	public static int BinX(BinDrawTrapez panel, int i) throws Exception
	{
		// Bins sit 3 px apart.
		return LeftMost(Snapshot(panel), panel.GetColorForSeries(0)) + i * 3;
	}

	public static BufferedImage Snapshot(JComponent c) throws Exception
	{
		// Paints off-screen, so the result reflects the current state without waiting on a screen
		// repaint.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		OnEdt(() -> c.paint(img.getGraphics()));
		return img;
	}

	/** What the component shows on the screen, once pending events and paints are done. */
	public static BufferedImage Screen(JComponent c) throws Exception
	{
		// The queue is flushed, then 300 ms pass for repaints, then it is flushed again. Robot
		// reads the real screen, so the component must be showing.
		OnEdt(() -> {});
		Thread.sleep(300);
		OnEdt(() -> {});
		Rectangle[] bounds = { null };
		OnEdt(() -> bounds[0] = new Rectangle(c.getLocationOnScreen(), c.getSize()));
		return new Robot().createScreenCapture(bounds[0]);
	}

	public static int Count(BufferedImage img, Color color)
	{
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == color.getRGB())
					n++;
		return n;
	}

	/** Leftmost column holding this colour, or -1. */
	public static int LeftMost(BufferedImage img, Color color)
	{
		// Columns form the outer loop, so the first hit is the leftmost column.
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if (img.getRGB(x, y) == color.getRGB())
					return x;
		return -1;
	}
}
