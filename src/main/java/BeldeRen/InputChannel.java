/*
 * Hands a stream processor its input; reads pass straight to the wrapped stream, which getStream
 * exposes.
 */
package BeldeRen;

import java.io.IOException;
import java.io.InputStream;

/** A stream processor's input. */
class InputChannel
{
	private final InputStream in;

	InputChannel( InputStream in )
	{
		this.in = in;
	}

	int read( byte[] buffer, int offset, int length ) throws IOException
	{
		return in.read( buffer, offset, length );
	}

	InputStream getStream()
	{
		return in;
	}
}
