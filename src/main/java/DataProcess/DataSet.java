package DataProcess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parsed CSV data: one Date per row and one TimeSeries per non-date column, kept index-aligned by
 * interval.
 */
public class DataSet 
{
	// one date per time interval
	private Vector mDates;
	// one TimeSeries per data column
	private Vector mAttributeVecs;
	
	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public Date GetDateByIntervalIndex( int index )
	{
		Date ret = null;
		try
		{
			ret = (Date)mDates.elementAt(index);
		}
		catch( Exception e )
		{
			System.out.println("GetDateByIntervalIndex:: bad interval index " + index);
		}
		return ret;
	}
	
	public TimeSeries GetSeriesByIndex( int index )
	{
		TimeSeries ret = null;
		try
		{
			ret = (TimeSeries)mAttributeVecs.get(index);
		}
		catch( ArrayIndexOutOfBoundsException e )
		{
			System.out.println("GetSeriesByIndex::Invalid Array index ");
		}
		
		return ret;
	}
	
	/**
	 * Exact, case-sensitive match on the header text; -1 when no column has that name.
	 */
	public int GetSeriesIndexByCode( String inCode )
	{
		int index = -1;
		for( int i = 0; i < mAttributeVecs.size(); i++ )
		{
			TimeSeries ts = (TimeSeries)mAttributeVecs.get(i);
			String name = ts.GetName();
			if( name.equals( inCode) )
			{
				index = i;
				break;
			}
		}
		return index;
	}
	public int GetNumIntervals()
	{
		return mDates.size();
	}
	
	/**
	 * Rebuilds both vectors on each call, so a second read replaces the earlier data. Returns
	 * false only on an IO error; malformed lines are logged, skipped or zero-filled instead.
	 */
	public boolean ReadDataFile( String fileURL)
	{
		mAttributeVecs = new Vector();
		mDates = new Vector();
		// open the dataset text file
		Reader r =null;
		String line;
		long lineNum = 0;
		boolean filterFeb29 = true;
		boolean ret = false;
		
		try
		{
			DateFormat dateFormat = new SimpleDateFormat( "MM/dd/yy");
			
			r = new FileReader( fileURL );
			BufferedReader bReader = new BufferedReader(r);
			GregorianCalendar cal = new GregorianCalendar();
			// auxiliary formatter to filter out Feb 29 dates
			SimpleDateFormat auxFormatter = new SimpleDateFormat("MM.dd");
			
			while( (line = bReader.readLine()) != null )
			{				
				// first line contains the column names
				if( lineNum==0 )
				{
					StringTokenizer st = new StringTokenizer( line, "," );
					int j=0;
					while( st.hasMoreTokens() )
					{
						String columnHeader = st.nextToken().trim();
						// store only non-first column headers
						if( j>0)
						{
							TimeSeries newTS = new TimeSeries( this );
							newTS.SetName( columnHeader );
							mAttributeVecs.addElement( newTS );
						}
						j++;
					}
				}
				else
				// data lines: a date followed by one value per column
				{
					// an empty field becomes a blank, so it counts as unreadable and keeps its column
					StringTokenizer st = new StringTokenizer( ( line + " " ).replace( ",,", ", ," ).replace( ",,", ", ," ), "," );
					int j=0;
					double val;
					boolean lineScanned = false;
					
					// values past the header's columns are ignored
					while( st.hasMoreTokens() && ! lineScanned && j <= mAttributeVecs.size() )
					{
						val = 0.0;
						String valueStr = st.nextToken().trim();
						
						if( j == 0)
						{
							try
							{
								Date date = dateFormat.parse( valueStr );
								if( filterFeb29 )
								{
									String temp = auxFormatter.format( date );
									if( temp.equals( "02.29" ) )
									{
										lineScanned = true;
										// Skipping the whole line keeps dates and every series the
										// same length, so a Feb 29 row adds nothing anywhere.
										break;
									}
								}
								mDates.add(date);
							}
							catch( ParseException e )
							{
								// A bad date is logged and its line skipped like a Feb 29 row,
								// so the series stay as long as mDates.
								System.out.println("Bad Date Format");
								break;
							}
						}
						if( j>0 )
						{
							// non-parsable entries become 0
							try
							{
							val = Double.parseDouble( valueStr );
							}
							catch(Exception e )
							{
								val = 0.0;
							}
							// discard negative values												
							if( val < 0.0 )
							{
								val = 0.0;
							}
							
							// Column j maps to series j-1 because column 0 is the date.
							TimeSeries ts = (TimeSeries)mAttributeVecs.elementAt( j-1 );
							ts.AppendValue( val );
						}
						j++;
					}
				}
				lineNum++;
			}
			
			ret = true;
			
		}
	    catch( java.io.IOException e )
	    {
		   System.err.println("File not found: " +e );
		  ret  = false;
	    }
		finally
		{
			try { if( r != null ) r.close(); } catch( IOException e ) {}
		}
	    
		// Runs whether or not the read succeeded, so the counts show how much was loaded before
		// any IO error.
		System.out.println("Date vec: " + mDates.size() );
		if( mAttributeVecs.size() > 0 )
		{
			TimeSeries ts = (TimeSeries)mAttributeVecs.elementAt(0);
			System.out.println("TimeSeries: " + ts.size() );
		}
		
		return ret;
	}
}
