/*
 * Wraps a source in a GZIPInputStream, which reads the gzip header in start(); a bad header fails
 * with code 111, and later read or close failures become EngineCheckedExceptions.
 */
package BeldeRen;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Reads gzip data (java.util.zip) once started; read errors become EngineCheckedExceptions. */
class DecompressingInputStream
{
	private final InputStream source;
	private GZIPInputStream in;

	DecompressingInputStream( InputStream source )
	{
		this.source = source;
	}

	/** Reads the gzip header. */
	void start()
	{
		try
		{
			in = new GZIPInputStream( source );
		}
		catch( IOException e )
		{
			throw new EngineCheckedException( 111, "Not gzip data: " + e.getMessage() );
		}
	}

	int read( byte[] buffer, int offset, int length )
	{
		try
		{
			return in.read( buffer, offset, length );
		}
		catch( IOException e )
		{
			throw new EngineCheckedException( e );
		}
	}

	/**
	 * Closing the gzip stream also closes the source; before start() the source itself is closed.
	 */
	void close()
	{
		try
		{
			( in != null ? in : source ).close();
		}
		catch( IOException e )
		{
			throw new EngineCheckedException( e );
		}
	}
}
