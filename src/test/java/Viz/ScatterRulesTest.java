/*
 * Checks that ScatterPlotPanel fits a regression line through three collinear points, with bins
 * built by a helper.
 */
package Viz;

import static org.junit.Assert.*;

import DataProcess.BinData;

import java.util.ArrayList;

import org.junit.Test;

public class ScatterRulesTest
{
	/**
	 * Wraps each value as the second BinData argument and zeroes the rest.
	 */
	static ArrayList Bins(double... normalized)
	{
		ArrayList bins = new ArrayList();
		for (double v : normalized)
			bins.add(new BinData(0, v, 0, 0, 0));
		return bins;
	}

	@Test
	public void RegressionLineFitsKnownPoints()
	{
		ScatterPlotPanel plot = new ScatterPlotPanel();
		plot.mXValues = Bins(0, 0.5, 1);
		// Points (0,0.2), (0.5,0.45) and (1,0.7) lie exactly on y = 0.5x + 0.2.
		plot.mYValues = Bins(0.2, 0.45, 0.7);
		plot.ComputeRegressionLine();
		assertEquals(0.5, plot.mCorrSlope, 1e-9);
		assertEquals(0.2, plot.mCorrIntercept, 1e-9);
	}
}
