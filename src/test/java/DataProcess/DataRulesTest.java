/*
 * Checks three rules through their assertions: how DataSet reads a CSV of dates and currency
 * columns, how TimeSeries.ComputeBins cuts a series into bins with raw and range-normalised
 * statistics, and where ToolConfiguration gets its settings. Read and Series build the inputs.
 * Settings loads ToolConfiguration in a new class loader on each call, so each call sees a fresh
 * class with a chosen resource directory placed in front of the compiled classes.
 */
package DataProcess;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Test;

/**
 * The rules the jobs rest on: reading the CSV, binning a series and reading the settings.
 */
public class DataRulesTest
{
	/**
	 * Each line goes into a temporary file. ReadDataFile must return true, so a failed read stops
	 * the test here rather than at a later assertion.
	 */
	static DataSet Read(String... lines) throws Exception
	{
		File file = File.createTempFile("rates", ".csv");
		file.deleteOnExit();
		try (PrintWriter out = new PrintWriter(file))
		{
			for (String line : lines)
				out.println(line);
		}
		DataSet ds = new DataSet();
		assertTrue(ds.ReadDataFile(file.getPath()));
		return ds;
	}

	@Test
	public void ReadSkipsFeb29AndBadDatesAndZeroesNegativeAndUnreadableValues() throws Exception
	{
		// The rows are kept or dropped as follows: 02/28/96 is kept, 02/29/96 is skipped,
		// 1996-03-01 is skipped as a bad date and 03/01/96 is kept, giving two intervals. The
		// negative JPY value -3 and the empty CAD cell are both expected to read as 0.
		DataSet ds = Read("Date,CAD,JPY", "02/28/96,1.5,-3", "02/29/96,9,9", "1996-03-01,7,7", "03/01/96,,100");
		assertEquals(2, ds.GetNumIntervals());
		assertEquals(1, ds.GetSeriesIndexByCode("JPY"));
		// Lookup by code is case-sensitive, so "jpy" finds nothing and gives -1.
		assertEquals(-1, ds.GetSeriesIndexByCode("jpy"));
		TimeSeries cad = ds.GetSeriesByIndex(0);
		TimeSeries jpy = ds.GetSeriesByIndex(1);
		assertEquals(2, cad.size());
		assertEquals(1.5, cad.GetValueByIndex(0), 0);
		assertEquals(0.0, cad.GetValueByIndex(1), 0);
		assertEquals(0.0, jpy.GetValueByIndex(0), 0);
		assertEquals(100.0, jpy.GetValueByIndex(1), 0);
		// Interval 1 carries the date of the 03/01/96 row. It is printed day first, so a day/month
		// swap would fail here.
		assertEquals("01.03.96", new java.text.SimpleDateFormat("dd.MM.yy").format(ds.GetDateByIntervalIndex(1)));
	}

	@Test
	public void ReadOfAMissingFileFails()
	{
		// A path inside a directory that does not exist makes ReadDataFile return false instead of
		// throwing.
		assertFalse(new DataSet().ReadDataFile(new File("no-such-dir", "rates.csv").getPath()));
	}

	static TimeSeries Series(double... values)
	{
		TimeSeries ts = new TimeSeries(null);
		for (double v : values)
			ts.AppendValue(v);
		return ts;
	}

	@Test
	public void BinsCoverFullRangesAndTheLastPartialOne()
	{
		// Twenty values in bins of 7 make two full bins (0..6, 7..13) and a partial last bin of 6
		// values (14..19). End indices are inclusive.
		ArrayList bins = Series(new double[20]).ComputeBins(7);
		assertEquals(3, bins.size());
		int[][] ranges = { { 0, 6 }, { 7, 13 }, { 14, 19 } };
		for (int i = 0; i < 3; i++)
		{
			assertEquals(ranges[i][0], ((BinData)bins.get(i)).mStartIntervalIndex);
			assertEquals(ranges[i][1], ((BinData)bins.get(i)).mEndIntervalIndex);
		}
	}

	@Test
	public void BinHoldsMeanStdDevAndValuesNormalisedToTheSeriesRange()
	{
		// series min 2, max 10
		ArrayList bins = Series(2, 4, 6, 8, 10, 10).ComputeBins(4);
		// The first bin holds 2, 4, 6 and 8. Its mean is 5 and its population variance is
		// (9+1+1+9)/4 = 5, so its std dev is sqrt 5. The normalised values subtract the series min
		// 2 and divide by the range 8: mean (5-2)/8 = 3/8, max 6/8, min 0. The std dev is only
		// scaled, to sqrt5/8.
		BinData first = (BinData)bins.get(0);
		assertEquals(5.0, first.mBinValue, 1e-9);
		assertEquals(Math.sqrt(5.0), first.mRawStdDev, 1e-9);
		assertEquals(8.0, first.mRawMaxValue, 0);
		assertEquals(2.0, first.mRawMinValue, 0);
		assertEquals(3.0 / 8, first.mNormalizedValue, 1e-9);
		assertEquals(6.0 / 8, first.mMaxValue, 1e-9);
		assertEquals(0.0, first.mMinValue, 1e-9);
		assertEquals(Math.sqrt(5.0) / 8, first.mStdDev, 1e-9);
		// The second bin holds only the two leftover 10s, so its std dev is 0 and its normalised
		// value is (10-2)/8 = 1.
		BinData last = (BinData)bins.get(1);
		assertEquals(10.0, last.mBinValue, 0);
		assertEquals(0.0, last.mRawStdDev, 0);
		assertEquals(1.0, last.mNormalizedValue, 1e-9);
	}

	/** Reads the settings as a fresh ToolConfiguration sees them with this classpath in front. */
	static Properties Settings(File confDir) throws Exception
	{
		// The location of the compiled main classes, taken from where the test's own
		// ToolConfiguration was loaded.
		URL classes = ToolConfiguration.class.getProtectionDomain().getCodeSource().getLocation();
		URL[] path = confDir == null ? new URL[] { classes } : new URL[] { confDir.toURI().toURL(), classes };
		// With a null parent the loader defines ToolConfiguration again from this path rather than
		// reusing the application's copy. Its resource lookup therefore sees confDir first.
		Class cls = new URLClassLoader(path, null).loadClass("DataProcess.ToolConfiguration");
		Properties conf = (Properties)cls.getDeclaredConstructor().newInstance();
		// The result is cast only to Properties, which both loaders share. ReadFromFile is reached
		// by reflection because cls is not the ToolConfiguration class the test compiles against.
		cls.getMethod("ReadFromFile").invoke(conf);
		return conf;
	}

	@Test
	public void SettingsComeFromThePropsResourceOrTheDefaults() throws Exception
	{
		Properties defaults = Settings(null);
		assertEquals("1", defaults.getProperty("Viz"));
		assertTrue(defaults.getProperty("Data").endsWith("currencies.csv"));

		// The resource name is read from the private confFile field. The file is written under
		// that name in the DataProcess package directory, where the fresh class looks for it.
		Field name = ToolConfiguration.class.getDeclaredField("confFile");
		name.setAccessible(true);
		File conf = Files.createTempDirectory("conf").toFile();
		new File(conf, "DataProcess").mkdir();
		try (PrintWriter out = new PrintWriter(new File(conf, "DataProcess/" + name.get(new ToolConfiguration()))))
		{
			out.println("Viz=2");
		}
		// When the file is found, only its own keys are expected: Viz comes from the file, and
		// Data is absent rather than filled from the defaults.
		Properties read = Settings(conf);
		assertEquals("2", read.getProperty("Viz"));
		assertNull(read.getProperty("Data"));
	}
}
