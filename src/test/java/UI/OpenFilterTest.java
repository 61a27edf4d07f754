/*
 * Checks that the open dialog's filter accepts .csv files, rejects other extensions and is
 * described as "*.csv".
 */
package UI;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class OpenFilterTest
{
	@Test
	public void OpenDialogFilterShowsOnlyCsvFiles()
	{
		BinXApplication.DataFileFilter filter = new BinXApplication.DataFileFilter(new BinXApplication());
		assertTrue(filter.accept(new File("rates.csv")));
		assertFalse(filter.accept(new File("rates.txt")));
		assertEquals("*.csv", filter.getDescription());
	}
}
