package BeldeRen;

import java.io.IOException;
import java.io.OutputStream;

/** A stream processor's output; a write error becomes an EngineCheckedException. */
class OutputChannel
{
	private final OutputStream out;

	OutputChannel( OutputStream out )
	{
		this.out = out;
	}

	void write( byte[] buffer, int offset, int length )
	{
		try
		{
			out.write( buffer, offset, length );
		}
		catch( IOException e )
		{
			throw new EngineCheckedException( e );
		}
	}

	OutputStream getStream()
	{
		return out;
	}
}
