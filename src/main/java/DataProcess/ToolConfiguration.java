package DataProcess;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * Settings backed by a props resource, falling back to built-in defaults when the resource is
 * absent.
 */
public class ToolConfiguration extends Properties
{
	private final String confFile = "BinX.props";
	
	public ToolConfiguration()
	{
		super();
	}
	
	public void ReadFromFile()
	{
		try
		{
			// read the props file from the classpath
			// instead of as a physical file
			// Resolved relative to this class's package on the classpath, not the working
			// directory.
			URL confURL = ToolConfiguration.class.getResource( confFile );
		
			if( confURL != null )
			{
				System.out.println("ToolCong imgURL=" + confURL );
				InputStream stream = ToolConfiguration.class.getResourceAsStream( confFile );
				
				// read config data from the classpath resource
				load(stream);
				stream.close();
			}
			else
			{
				// if we can't open the props file
				// then set the preferences by hand to app's default value
				System.out.println("Could not load prop file");
				setProperty( "Viz", "1");
				setProperty( "Data", "C:\\Documents and Settings\\binxuser\\My Documents\\CS533c\\Project\\Data\\currencies.csv" );
			}
		}
		catch( FileNotFoundException e )
		{
			System.out.println("Exception when reading conf file: "+ e.toString() );
		}
		catch( IOException e )
		{
			System.out.println("Exception when reading conf file: "+ e.toString() );
		}
	}
	
	public void WriteToFile()
	{
		// store config data to file
		try( FileOutputStream out = new FileOutputStream( confFile ) )
		{
			store( out, null );
		}
		catch( IOException e )
		{
			System.out.println("Exception when writing conf file: "+ e.toString() );
		}
	}

	public String GetDataFile()
	{
		// return the data file for this binx config
		
		String dataFile = getProperty( "Data" );
		return dataFile; 
	}
}
