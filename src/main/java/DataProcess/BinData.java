/*
 * Holds one bin's mean, its extremes and standard deviation (later rescaled, with raw copies
 * kept), and the range of intervals it covers.
 */
package DataProcess;

public class BinData
{
	public double mBinValue;
	public double mNormalizedValue; // normalized into [0,1] range
	public double mMaxValue;
	public double mMinValue;
	public double mStdDev;	
	public double mRawMaxValue;
	public double mRawMinValue;
	public double mRawStdDev;	
	/**
	 * Start and end are both inclusive interval indices, so a bin spans end - start + 1 intervals.
	 */
	public int mStartIntervalIndex;
	public int mEndIntervalIndex;
	public int mClusterID = -1; // no cluster association
	
	public BinData( double value, double normalizedValue, double max, double min, double stddev)
	{
		mBinValue = value;
		mNormalizedValue = normalizedValue;
		mMaxValue = max;
		mMinValue = min;
		mStdDev = stddev;
	}
}
