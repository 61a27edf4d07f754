/*
 * Checks that clicking OK a second time while clustering is still running does not start another
 * run. The anonymous ClusterAlgo counts its Process calls, and the test waits for the dialog to
 * stop reporting cancelled.
 */
package UI;

import static org.junit.Assert.*;

import DataProcess.TimeSeries;

import Utils.ClusterAlgo;

import Viz.AppFixture;

import org.junit.Test;

public class ClusterDialogTest
{
	@Test
	public void SecondOkWhileClusteringRunsStartsNoSecondRun() throws Exception
	{
		int[] runs = { 0 };
		ClusterAlgo algo = new ClusterAlgo()
		{
			public void Process()
			{
				runs[0]++;
				super.Process();
			}
		};
		TimeSeries ts = new TimeSeries(null);
		for (int i = 0; i < 400; i++)
			ts.AppendValue(2 + Math.sin(i / 30.0));
		algo.SetData(null, ts.ComputeBins(30), ts);
		ClusterDialog[] dlg = { null };
		AppFixture.OnEdt(() -> {
			dlg[0] = new ClusterDialog(null, algo);
			AppFixture.Find(dlg[0].getContentPane(), "OK").doClick();
			AppFixture.Find(dlg[0].getContentPane(), "OK").doClick();
		});
		// Polls for up to 200 × 50 ms, then waits 200 ms more so that a late second run would
		// still be counted.
		for (int i = 0; i < 200 && dlg[0].GetWasCancelled(); i++)
			Thread.sleep(50);
		Thread.sleep(200);
		assertFalse(dlg[0].GetWasCancelled());
		assertEquals(1, runs[0]);
	}
}
