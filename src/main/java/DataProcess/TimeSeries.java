package DataProcess;

import java.util.ArrayList;

public class TimeSeries 
{
	private ArrayList mValues; // array of double values
	private String mName; // attribute name
	private DataSet mDataSet;
	private double mMin;
	private double mMax;
	
	public TimeSeries( DataSet inDataSet )
	{
		// -1 marks no cached value; this relies on stored values being non-negative.
		mMin = mMax = -1;
		mValues = new ArrayList();
		mDataSet = inDataSet;
	}
	
	public void SetName( String name )
	{
		mName = name;
	}
	public String GetName()
	{
		return mName;
	}
		
	public void AppendValue( double value)
	{
		// maintain numerical min/max over the time series
		if( mValues.size() == 0 )
		{
			mMin = value;
			mMax = value;
		}
		
		if( value < mMin ) mMin = value;
		if( value > mMax ) mMax = value;
		mValues.add( new Double(value) );
	}
	public double GetValueByIndex( int index )
	{
		// notice automatic conversion to double
		Double val = (Double)mValues.get( index );
		return val;
	}
	
	public void Dump()
	{
		System.out.println("Name= " + mName );
		for( int i = 0; i < mValues.size(); i++ )
		{
			Double s = (Double)mValues.get(i);
			System.out.println(s );
		}
	}
	
	/**
	 * binRange must be positive; zero makes the modulus throw ArithmeticException.
	 */
	public ArrayList ComputeBins( long binRange )
	{
		
		ArrayList ret = new ArrayList();
		// do not normalize bin data right away
		// wait until all bins have been
		// constructed so we can normalize them
		double sum = 0;
		double sumOfSquares = 0;
		double max = -1;
		double min = -1;
		double binMax = -1;
		double binMin = -1;
		int numDays = 0;
		int startBinIntervalIndex = 0;
		int i;
		
		// A bin closes when i is a multiple of binRange, so with binRange 7 and 20 values bins
		// cover 0-6, 7-13 and the final partial bin 14-19.
		for( i = 0; i < mValues.size(); i++ )
		{
			if( i > 0 )
			{
				// we started a new bin, so save it
				if( (i%binRange) == 0 )
				{
					sum /= numDays;
					sumOfSquares /= numDays;
					// sqrt( E(x^2) - E^2(x) )
					sumOfSquares -= (sum * sum );
					
					// The -1 sentinel works only because values are never negative after loading.
					// These per-bin extremes are later replaced by the global ones.
					if( min < 0 || sum<min ) min = sum;
					if( max < 0 || sum > max ) max = sum;
					// standard deviation of the bin
					sumOfSquares = Math.sqrt( sumOfSquares );
					BinData binData = new BinData( sum, 0.0, binMax, binMin, sumOfSquares );
					binData.mStartIntervalIndex = startBinIntervalIndex;
					binData.mEndIntervalIndex = i-1;
					startBinIntervalIndex = i;
					ret.add( binData );
					sumOfSquares = 0;
					sum = 0;
					numDays = 0;
					binMax = -1;
					binMin = -1;
				}
			}
			Double dataEntry = (Double)mValues.get(i);
			// check for binMax/Min
			if( binMin < 0 || dataEntry.doubleValue() < binMin )
			{
				binMin = dataEntry.doubleValue();
			}
			if( binMax <0 || dataEntry.doubleValue() > binMax )
			{
				binMax = dataEntry.doubleValue();
			}
			sum += dataEntry.doubleValue();
			sumOfSquares += ( dataEntry * dataEntry );
			numDays++;
		}	
		// don't forget last bin !
		// just like above...
		if( numDays != 0 )
		{
			sum /= numDays;
			sumOfSquares /= numDays;
			// sqrt( E(x^2) - E^2(x) )
			sumOfSquares -= (sum * sum );
			
			if( min < 0 || sum<min ) min = sum;
			if( max < 0 || sum > max ) max = sum;
			// standard deviation of the bin
			sumOfSquares = Math.sqrt( sumOfSquares);
			BinData binData = new BinData( sum, 0.0, binMax, binMin, sumOfSquares );
			binData.mStartIntervalIndex = startBinIntervalIndex;
			binData.mEndIntervalIndex = i-1;
			ret.add( binData );
			sum = 0;
			sumOfSquares = 0;
			numDays = 0;	
		}
		
		// normalize everything
		// we use the global max/min of the TimeSeries
		boolean useGlobalMaxMin = true;
		
		if( useGlobalMaxMin )
		{
			max = GetMax();
			min = GetMin();
		}
		// a flat series has no range: its normalized values are then 0
		if( max == min ) max = min + 1;
		
		for( i = 0; i < ret.size(); i++ )
		{
			BinData temp = (BinData)ret.get(i);
			// Example: min 2, max 10, bin 6 gives 0.5.
			temp.mNormalizedValue = ( temp.mBinValue - min )/(max-min);
			// copy of raw values
			temp.mRawMaxValue = temp.mMaxValue;
			temp.mRawMinValue = temp.mMinValue;
			temp.mRawStdDev = temp.mStdDev;
			
			// NORMALIZED
			temp.mStdDev = (temp.mStdDev)/(max-min);
			// NORMALIZED
			temp.mMaxValue = (temp.mMaxValue - min);
			temp.mMaxValue /= (max-min);
			// NORMALIZED
			temp.mMinValue = (temp.mMinValue - min);
			temp.mMinValue /= (max-min);
		}
		return ret;
	}
	
	public double GetMin()
	{
		// no cached min value, so loop, cache
		// then return
		if( mMin < 0 )
		{
			for( int i = 0; i < mValues.size(); i++ )
			{
				double val = (Double)mValues.get(i);
				if( ( val < mMin )|| (mMin<0) )
				{
					mMin = val;
				}
			}
		}
		return mMin;
	}
	
	public double GetMax()
	{
		// no cached max value, so loop, cache
		// and return
		if( mMax < 0 )
		{
			for( int i = 0; i < mValues.size(); i++ )
			{
				double val = (Double)mValues.get(i);
				if( ( val > mMax )|| (mMax<0) )
				{
					mMax = val;
				}
			}
		}
		return mMax;
	}
	
	public int size()
	{
		// return the number of values stored
		return mValues.size();
	}
}
