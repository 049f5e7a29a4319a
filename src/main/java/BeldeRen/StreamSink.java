/*
 * Writes to an OutputStream and copies each write to a tap when that tap is a ByteWriter. It can
 * also flush after every write.
 */
package BeldeRen;

import java.io.IOException;
import java.io.OutputStream;

/** A Sink over an OutputStream; a ByteWriter given as tap also gets each write. */
public class StreamSink implements Sink
{
	private final OutputStream out;
	private final Object tap;
	/**
	 * Off by default; when set, each write reaches the stream at once.
	 */
	private boolean autoFlush;

	public StreamSink( OutputStream out, Object tap )
	{
		this.out = out;
		this.tap = tap;
	}

	public void write( byte[] buffer, int offset, int length ) throws IOException
	{
		out.write( buffer, offset, length );
		// A tap of any other type, or null, gets nothing, and the tap sees the bytes only after
		// the stream accepted them, so a write that throws skips the tap.
		if( tap instanceof ByteWriter )
			( (ByteWriter) tap ).write( buffer, offset, length );
		if( autoFlush )
			out.flush();
	}

	public void setAutoFlush( boolean autoFlush )
	{
		this.autoFlush = autoFlush;
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	public void close() throws IOException
	{
		out.close();
	}
}
