/*
 * Checks ClusterAlgo's hierarchical clustering of four-day bins. Clustered resets the algorithm,
 * feeds it the bins, runs Process with a progress callback and writes cluster IDs back with
 * ClassifyBins; the tests then compare IDs and ExtractClusters results. A later SetNumClusters
 * call is expected to recut the same result without another Process call. ComputeDistance and
 * Merge are also checked on hand-made clusters.
 */
package Utils;

import static org.junit.Assert.*;

import DataProcess.BinData;
import DataProcess.TimeSeries;

import java.util.ArrayList;
import java.util.Vector;

import org.junit.Test;

/**
 * Hierarchical clustering of bins, run as the cluster dialog's worker and DoClustering run it.
 */
public class ClusterAlgoTest
{
	/** Bins of four days each over the given values. */
	static ArrayList Clustered(ClusterAlgo algo, int algoType, double... values)
	{
		TimeSeries ts = new TimeSeries(null);
		for (double v : values)
			ts.AppendValue(v);
		ArrayList bins = ts.ComputeBins(4);
		// Reset comes first because the tests reuse one algo object across several runs.
		algo.Reset();
		algo.SetData(null, bins, ts);
		algo.SetAlgoType(algoType);
		int[] lastStage = { 0, 0 };
		algo.SetCallBack((stage, total) -> { lastStage[0] = stage; lastStage[1] = total; });
		algo.Process();
		// n bins take n-1 merges, so the callback's last call must report stage n-1 of n-1.
		assertEquals(bins.size() - 1, lastStage[0]);
		assertEquals(bins.size() - 1, lastStage[1]);
		algo.ClassifyBins(bins);
		return bins;
	}

	static int Id(ArrayList bins, int i)
	{
		return ((BinData)bins.get(i)).mClusterID;
	}

	@Test
	public void SeparatedBinsFallIntoDifferentClusters()
	{
		ClusterAlgo algo = new ClusterAlgo();
		// Before any Process call, ExtractClusters gives null.
		assertNull(algo.ExtractClusters());
		algo.SetNumClusters(2);
		// Bins 0 and 2 sit near 1 and bins 1 and 3 sit near 9, so two clusters split them by
		// level.
		ArrayList bins = Clustered(algo, ClusterAlgo.ALGO_RMSD,
			1, 1, 1, 1, 9, 9, 9, 9, 1.1, 1.1, 1.1, 1.1, 9.1, 9.1, 9.1, 9.1);
		assertEquals(Id(bins, 0), Id(bins, 2));
		assertEquals(Id(bins, 1), Id(bins, 3));
		assertNotEquals(Id(bins, 0), Id(bins, 1));
		assertEquals(2, algo.ExtractClusters().size());

		algo.SetNumClusters(4);
		Vector clusters = algo.ExtractClusters();
		assertEquals(algo.GetNumClusters(), clusters.size());
		int bins4 = 0;
		for (Object c : clusters)
			bins4 += ((ClusterAlgo.Cluster)c).mBinIndex.length;
		assertEquals(4, bins4);
		// Under plain RMSD the reported series max is the raw maximum, 9.1.
		assertEquals(9.1, algo.GetSeriesMaxValue(), 0);
	}

	@Test
	public void FewerBinsThanClustersGiveOneClusterPerBin()
	{
		ClusterAlgo algo = new ClusterAlgo(); // asks for five clusters
		ArrayList bins = Clustered(algo, ClusterAlgo.ALGO_RMSD, 1, 1, 1, 1, 5, 5, 5, 5, 9, 9, 9, 9);
		// Three bins with five clusters requested give three clusters, one per bin.
		assertEquals(3, algo.ExtractClusters().size());
		assertNotEquals(Id(bins, 0), Id(bins, 2));

		// Three values with bins of four make a single partial bin, and so a single cluster.
		Clustered(algo, ClusterAlgo.ALGO_RMSD, 1, 2, 3);
		assertEquals(1, algo.ExtractClusters().size());
	}

	@Test
	public void NormalizedRmsdGroupsBinsByShapeNotLevel()
	{
		// Bins 0 and 2 sit at low levels (1..2) and bins 1 and 3 ten times higher. Bins 0 and 1
		// share the shape up-down-up-down, and bins 2 and 3 share the opposite shape.
		double[] values = { 1, 2, 1, 2, 10, 20, 10, 20, 2, 1, 2, 1, 20, 10, 20, 10 };
		ClusterAlgo algo = new ClusterAlgo();
		algo.SetNumClusters(2);
		ArrayList bins = Clustered(algo, ClusterAlgo.ALGO_RMSD, values);
		assertEquals(Id(bins, 0), Id(bins, 2)); // low level together
		assertNotEquals(Id(bins, 0), Id(bins, 1));

		bins = Clustered(algo, ClusterAlgo.ALGO_NORM_RMSD, values);
		assertEquals(Id(bins, 0), Id(bins, 1)); // same shape together
		assertNotEquals(Id(bins, 0), Id(bins, 2));
		// In normalised mode the series max is expected to be 1.
		assertEquals(1.0, algo.GetSeriesMaxValue(), 0);

		bins = Clustered(algo, ClusterAlgo.ALGO_NORM2_RMSD, values);
		assertEquals(Id(bins, 2), Id(bins, 3));
		assertNotEquals(Id(bins, 1), Id(bins, 3));
	}

	@Test
	public void MergeAveragesTheOverlapAndKeepsTheLongerTail()
	{
		ClusterAlgo algo = new ClusterAlgo();
		ClusterAlgo.Cluster a = algo.new Cluster();
		a.mValues = new double[] { 1, 2 };
		a.mBinIndex = new int[] { 0 };
		ClusterAlgo.Cluster b = algo.new Cluster();
		b.mValues = new double[] { 3, 6, 8 };
		b.mBinIndex = new int[] { 1 };
		// Only the two overlapping values are compared. Their differences are 2 and 4, and the
		// expected distance is sqrt(4+16)/2.
		assertEquals(Math.sqrt(4 + 16) / 2, a.ComputeDistance(b), 1e-9);
		ClusterAlgo.Cluster merged = algo.new Cluster();
		merged.Merge(a, b);
		// The overlap is averaged, (1+3)/2 = 2 and (2+6)/2 = 4. The 8 found only in b is kept as
		// it is, and the bin indices of both clusters are joined.
		assertArrayEquals(new double[] { 2, 4, 8 }, merged.mValues, 0);
		assertArrayEquals(new int[] { 0, 1 }, merged.mBinIndex);
	}
}
