/*
 * Groups the bins of a time series by agglomerative hierarchical clustering. Each bin's slice of
 * series values becomes a leaf Cluster, and every pair of leaves stores its distance in both
 * clusters' distance lists. Process repeatedly merges the closest pair into a new parent until one
 * root remains, and it reports each stage to the callback. ExtractClusters then cuts that tree
 * into groups, and ClassifyBins writes each group's index into its BinData objects. Call SetData
 * and SetCallBack before Process, and call Process before ExtractClusters or ClassifyBins.
 */
package Utils;

import DataProcess.BinData;
import DataProcess.DataSet;
import DataProcess.TimeSeries;

import java.util.ArrayList;
import java.util.Vector;

public class ClusterAlgo {

    /**
     * A leaf holds one bin, with mClusteringStage -1 and no children; a merged node holds its two
     * children and the stage at which they merged. mDistanceVec stores the distance to every other
     * cluster in the pool, and mMinDistPair caches the smallest of them, where null means it must
     * be rebuilt.
     */
    public class Cluster
    {
        public double mValues[] = null;
        public Vector mChildClusters = null;
        public int mBinIndex[];
        public int mClusteringStage = -1;
        public Vector mDistanceVec = null;
        DistancePair mMinDistPair = null;
        
        public Cluster()
        {
            mDistanceVec = new Vector();
        }
        
        public void DumpBins()
        {
            String binIndices = "";
            for (int i=0; i<mBinIndex.length; i++)
            {
                binIndices += mBinIndex[i] + ",";
            }
            System.out.println("(" +  binIndices + ")");
        }
        
        /**
         * Entries in mBinIndex are positions in the bin list used to build the leaves, so bins
         * must be that same list in the same order.
         */
        public void MarkBins(ArrayList bins, int id)
        {
            for (int i=0; i<mBinIndex.length; i++)
            {
                int binIndex = mBinIndex[i];
                
                BinData binData = (BinData)bins.get(binIndex);
                binData.mClusterID = id;
            }
        }
        
        /**
         * Turns this cluster into the parent of a and b. Values are averaged over the common
         * length, and the tail comes from the longer series, so a=[2,4,6] and b=[4,8] give
         * [3,6,6]. Bin indexes are concatenated with a's first.
         */
        public void Merge(Cluster a, Cluster b)
        {
            mChildClusters = new Vector();
            mChildClusters.add(a);
            mChildClusters.add(b);
            int len = a.mValues.length;
            int maxLen = a.mValues.length;
            Cluster maxLenCluster = null;
            if (a.mValues.length != b.mValues.length)
            {
                len = Math.min(a.mValues.length, b.mValues.length);
                maxLen = Math.max(a.mValues.length, b.mValues.length);
                if (a.mValues.length > b.mValues.length)
                    maxLenCluster = a;
                else
                    maxLenCluster = b;
            }
            mValues = new double[maxLen];
            for (int i=0; i<len; i++)
            {
                mValues[i] = (a.mValues[i] + b.mValues[i]) / 2.0;
            }
            if (maxLenCluster != null)
            {
                for (int i=len; i<maxLenCluster.mValues.length; i++)
                    mValues[i] = maxLenCluster.mValues[i];
            }
            int numBins = a.mBinIndex.length + b.mBinIndex.length;
            mBinIndex = new int[numBins];
            int k = 0;
            for (int i=0; i<a.mBinIndex.length; i++)
            {
                mBinIndex[k++] = a.mBinIndex[i];
            }
            for (int i=0; i<b.mBinIndex.length; i++)
            {
                mBinIndex[k++] = b.mBinIndex[i];
            }
        }
        
        /**
         * The i == 0 test seeds max with the first element, so an all-negative series still gives
         * its true maximum. An empty array returns 0. GetMin works the same way.
         */
        public double GetMax()
        {
            double max = 0;
            for (int i=0; i<mValues.length; i++)
            {
                if (mValues[i] > max || i == 0)
                    max = mValues[i];
            }
            return max;
        }
        
        public double GetMin()
        {
            double min = 0;
            for (int i=0; i<mValues.length; i++)
            {
                if (mValues[i] < min || i == 0)
                    min = mValues[i];
            }
            return min;
        }
        
        /**
         * Scales by the maximum so the largest value becomes 1, for example [2,4] becomes [0.5,1].
         */
        public void Normalize()
        {
            double max = GetMax();
            for (int i=0; i<mValues.length; i++)
            {
                mValues[i] = mValues[i] / max;
            }
        }
        
        /**
         * Maps the minimum to 0 and the maximum to 1, so [2,4,6] becomes [0,0.5,1].
         */
        public void NormalizeMinMax()
        {
            double max = GetMax();
            double min = GetMin();
            for (int i=0; i<mValues.length; i++)
            {
                mValues[i] = (mValues[i] - min) / (max - min);
            }
        }
        
        /**
         * Euclidean distance over the overlapping part, divided by the overlap length. For
         * example, [0,0] against [3,4] gives sqrt(25)/2 = 2.5. The result is symmetric, so callers
         * compute it once per pair, and it is 0 when either series is empty.
         */
        public double ComputeDistance(Cluster other)
        {
            double ret = 0;
            double aux = 0;
            int len = mValues.length;
            // only the overlapping part of both value series is compared
            if (mValues.length != other.mValues.length)
                len = Math.min(mValues.length, other.mValues.length);
            for (int i=0; i<len; i++)
            {
                aux = mValues[i] - other.mValues[i];
                ret += aux*aux;
            }
            if (len > 0)
                ret = Math.sqrt(ret) / len;
            
            return ret;
        }
        
        public void RegisterDistance(double dist, Cluster other)
        {
            DistancePair newDistPair = new DistancePair(dist, other);
            mDistanceVec.add(newDistPair);
            // The cached minimum is only replaced when one exists already; a null cache is rebuilt
            // lazily by GetMinDistancePair, so it stays correct either way.
            if (mMinDistPair != null && mMinDistPair.mDistance > dist)
            {
                mMinDistPair = newDistPair;
            }
        }
        
        /**
         * Matches by reference and removes only the first entry. The cache is cleared even when
         * nothing was removed, which forces the next GetMinDistancePair call to rescan.
         */
        public void UnRegisterDistance(Cluster other)
        {
            for (int i=0; i<mDistanceVec.size(); i++)
            {
                DistancePair auxPair = (DistancePair)mDistanceVec.elementAt(i);
                if (auxPair.mCluster == other)
                {
                    mDistanceVec.remove(auxPair);
                    break;
                }
            }
            mMinDistPair = null;
        }
        
        /**
         * Rescans only when the cache is empty. On ties it keeps the earliest entry, and it
         * returns null when the list is empty.
         */
        public DistancePair GetMinDistancePair()
        {
            if (mMinDistPair == null)
            {
                for (int i=0; i<mDistanceVec.size(); i++)
                {
                    DistancePair auxPair = (DistancePair)mDistanceVec.elementAt(i);
                    if (mMinDistPair == null || mMinDistPair.mDistance > auxPair.mDistance)
                    {
                        mMinDistPair = auxPair;
                    }
                }
            }
            return mMinDistPair;
        }
    }
    
    protected TimeSeries mTimeSeries;
    protected DataSet mDataSet;
    protected ArrayList mBins;
    protected Vector mClusterPool;
    protected Cluster mDendogramRoot = null;
    /**
     * Number of groups that ExtractClusters cuts the tree into.
     */
    protected int mNumClusters = 5;
    /**
     * RMSD compares raw values, NORM_RMSD divides each profile by its maximum, and NORM2_RMSD
     * rescales each profile from its minimum to its maximum.
     */
    public static int ALGO_RMSD = 0;
    public static int ALGO_NORM_RMSD = 1;
    public static int ALGO_NORM2_RMSD = 2;
    protected int mAlgoType = ALGO_RMSD;
    protected ClusterProgresCB mProgressCallBack = null;
    protected Vector mCachedClusterList = null;
    
    /**
     * Upper bound of the values the clusters hold: the raw series maximum for RMSD, 1 for both
     * normalized types, and 0 for an unknown type. GetSeriesMinValue mirrors it.
     */
    public double GetSeriesMaxValue()
    {
        double max = 0;
        
        if (mAlgoType == ALGO_RMSD)
        {
            max = mTimeSeries.GetMax();
        }
        else if (mAlgoType == ALGO_NORM_RMSD || mAlgoType == ALGO_NORM2_RMSD)
        {
            max = 1;
        }
        
        return max;
    }
    
    public double GetSeriesMinValue()
    {
        double min = 0;
        
        if (mAlgoType == ALGO_RMSD)
        {
            min = mTimeSeries.GetMin();
        }
        else if (mAlgoType == ALGO_NORM_RMSD || mAlgoType == ALGO_NORM2_RMSD)
        {
            min = 0;
        }
        
        return min;
    }
    
    public void SetNumClusters(int num)
    {
        mNumClusters = num;
    }
    
    public int GetNumClusters()
    {
        return mNumClusters;
    }
    
    class DistancePair
    {
        public double mDistance;
        public Cluster mCluster;
        
        public DistancePair(double dist, Cluster clust)
        {
            mDistance = dist;
            mCluster = clust;
        }
    }
    
    public void SetData(DataSet inDataSet, ArrayList inBins, TimeSeries inTimeSeries)
    {
        mDataSet = inDataSet;
        mBins = inBins;
        mTimeSeries = inTimeSeries;   
    }
    
    public void SetCallBack(ClusterProgresCB inCB)
    {
        mProgressCallBack = inCB;
    }
    
    /**
     * Clears the data, the pool and the tree and restores RMSD, but keeps mNumClusters and the
     * callback.
     */
    public void Reset()
    {
        mDataSet = null;
        mBins = null;
        mTimeSeries= null;
        mClusterPool = null;
        mDendogramRoot = null;
        mCachedClusterList = null;
        mAlgoType = ALGO_RMSD;
    }
    
    public void SetAlgoType(int type)
    {
        mAlgoType = type;
    }
    
    public int GetAlgoType()
    {
        return mAlgoType;
    }
    
    /**
     * Each stage shrinks the pool by one cluster, so n bins take n - 1 stages, which matches
     * totalNumStages.
     */
    public void Process()
    {
        PrepareInitialClusters();
        
        // A pool of a single bin has nothing to merge and is the root itself.
        boolean finish = mClusterPool.size() < 2;
        int stage = 0;
        int totalNumStages = mClusterPool.size() - 1;
        while (!finish)
        {        
            System.out.println("Cluster pool size = " + mClusterPool.size());
            
            DistancePair minDistPair = null;
            Cluster clusterA = null;
            // Every cluster in the pool holds a distance to every other cluster, so each lookup
            // finds an entry. The strict < comparison keeps the earliest cluster on ties.
            for (int i=0; i<mClusterPool.size(); i++)
            {
                Cluster auxCluster = (Cluster)mClusterPool.elementAt(i);
                DistancePair auxDist = auxCluster.GetMinDistancePair();
                if (minDistPair == null || auxDist.mDistance < minDistPair.mDistance)
                {
                    clusterA = auxCluster;
                    minDistPair = auxDist;
                }
            }
            // create a new cluster and combine another two:
            Cluster newCluster = new Cluster();
            newCluster.Merge(clusterA, minDistPair.mCluster);
            
            // The parent is normalized like the leaves so that its distances compare profiles on
            // the same scale.
            if (mAlgoType == ALGO_NORM_RMSD)
                newCluster.Normalize();
            else if (mAlgoType == ALGO_NORM2_RMSD)
                newCluster.NormalizeMinMax();
            
            // Stages rise with each merge, and ExtractClusters relies on the highest stage being
            // the latest merge.
            newCluster.mClusteringStage = stage;
            stage++;
            // remove a and b from the pool
            mClusterPool.remove(clusterA);
            mClusterPool.remove(minDistPair.mCluster);
            // update the cluster distance matrix
            // and the mindist
            for (int i=0; i<mClusterPool.size(); i++)
            {
                // re-calculate the distances
                Cluster auxCluster = (Cluster)mClusterPool.elementAt(i);
                double dist = auxCluster.ComputeDistance(newCluster);
                // Unregistering clears the cached minimum, so RegisterDistance does not touch it.
                // The next GetMinDistancePair call then rebuilds the minimum with the new entry
                // included.
                auxCluster.UnRegisterDistance(clusterA);
                auxCluster.UnRegisterDistance(minDistPair.mCluster);
                auxCluster.RegisterDistance(dist, newCluster);
                newCluster.RegisterDistance(dist, auxCluster);
            }
            // append the new cluster to the pool
            mClusterPool.add(newCluster);
            
            // The loop runs until one cluster remains.
            if (mClusterPool.size() == 1)
                finish = true;
            // invoke the progress bar callback:
            mProgressCallBack.ProgressUpdate(stage, totalNumStages);
        }
        
        // The single cluster left is the root. With one bin, that root is the leaf itself.
        mDendogramRoot = (Cluster)mClusterPool.elementAt(0);
    }
    
    /**
     * Cluster k in the extracted list gives its bins ID k, and each cluster's bin list is printed
     * as well.
     */
    public void ClassifyBins(ArrayList bins)
    {
        Vector clusterList = ExtractClusters();
        Cluster auxCluster = null;
        
        for (int k=0; k<clusterList.size(); k++)
        {
            auxCluster = (Cluster)clusterList.elementAt(k);
            auxCluster.DumpBins();
            auxCluster.MarkBins(bins, k);
        }
    }
    
    /**
     * Cuts the tree into mNumClusters groups, or one per bin when there are fewer bins, by
     * repeatedly splitting the most recently merged cluster; returns null before Process has built
     * a tree.
     */
    public Vector ExtractClusters()
    {
        if (mDendogramRoot == null)
            return null;
        if (mCachedClusterList != null && mCachedClusterList.size() == mNumClusters)
            return mCachedClusterList;
        
        // Each split replaces one cluster with its two children and so adds one group. For
        // example, 4 groups need 3 splits.
        int numBranching = mNumClusters - 1;
        Vector clusterList = new Vector();
        clusterList.add(mDendogramRoot);
                
        for (int i=0; i<numBranching; i++)
        {
          int maxClusterStage = 0;
          Cluster branchCluster = null;
          Cluster auxCluster = null;
          // split the cluster that was merged last
          for (int k=0; k<clusterList.size(); k++)
          {
              auxCluster = (Cluster)clusterList.elementAt(k);
              // Leaves carry stage -1, so they are only chosen when no merged cluster remains, and
              // then have no children to split: there are fewer bins than clusters asked for.
              if (k == 0 || maxClusterStage < auxCluster.mClusteringStage)
              {
                  branchCluster = auxCluster;
                  maxClusterStage = auxCluster.mClusteringStage;
              }
          }
          // The latest-stage cluster is a leaf only when every group is already a single bin.
          if (branchCluster.mChildClusters == null)
              break;
          clusterList.add(branchCluster.mChildClusters.elementAt(0));
          clusterList.add(branchCluster.mChildClusters.elementAt(1));
          clusterList.remove(branchCluster);          
        }        
        return clusterList;
    }
    
    /**
     * Creates one leaf per bin, using the inclusive interval from start to end, so indexes 10..14
     * give 5 values, and records the bin's position in mBinIndex. It then registers every pair's
     * distance in both directions, which is n(n-1)/2 computations.
     */
    private void PrepareInitialClusters()
    {
        mClusterPool = new Vector();
        
        for (int i=0; i<mBins.size(); i++)
        {
            Cluster nCluster = new Cluster();
            BinData data = (BinData)mBins.get(i);
            int binSize = data.mEndIntervalIndex - data.mStartIntervalIndex + 1;
            nCluster.mValues = new double[binSize];
            int j=0;
            for (int k=data.mStartIntervalIndex; k<=data.mEndIntervalIndex; k++)
            {
                nCluster.mValues[j] = mTimeSeries.GetValueByIndex(k);
                j++;
            }          
            nCluster.mBinIndex = new int[1];
            nCluster.mBinIndex[0] = i;
            
            if (mAlgoType == ALGO_NORM_RMSD)
                nCluster.Normalize();
            else if (mAlgoType == ALGO_NORM2_RMSD)
                nCluster.NormalizeMinMax();
            
            mClusterPool.add(nCluster);
        }
                                       
        for (int i=0; i<mClusterPool.size(); i++)
        {
            Cluster a = (Cluster)mClusterPool.elementAt(i);
            for (int j=i+1; j<mClusterPool.size(); j++)
            {
                    Cluster b = (Cluster)mClusterPool.elementAt(j);
                    double dist = a.ComputeDistance(b);
                    a.RegisterDistance(dist, b);
                    b.RegisterDistance(dist, a);
            }
        }
    }
}
