package BeldeRen;

import java.io.IOException;
import java.io.InputStream;

/**
 * The sliding input window of an LZ match finder: reads the stream into a buffer that keeps keepBefore
 * bytes behind the current position and keepAfter ahead of it, moving the data down when it runs full.
 */
public class InputWindow
{
	byte[] buffer;
	int bufferOffset;
	int pos;
	int streamPos;
	private InputStream stream;
	private int posLimit, lastSafePosition, blockSize, keepBefore, keepAfter;
	private boolean streamEnded;

	public void setStream( InputStream stream )
	{
		this.stream = stream;
	}

	public void create( int keepBefore, int keepAfter, int reserve )
	{
		this.keepBefore = keepBefore;
		this.keepAfter = keepAfter;
		int size = keepBefore + keepAfter + reserve;
		if( buffer == null || blockSize != size )
			buffer = new byte[ blockSize = size ];
		lastSafePosition = blockSize - keepAfter;
	}

	public void reset() throws IOException
	{
		bufferOffset = pos = streamPos = 0;
		streamEnded = false;
		readBlock();
	}

	public void advance() throws IOException
	{
		if( ++pos > posLimit )
		{
			if( bufferOffset + pos > lastSafePosition )
				moveBlock();
			readBlock();
		}
	}

	void reduceOffsets( int subValue )
	{
		bufferOffset += subValue;
		posLimit -= subValue;
		pos -= subValue;
		streamPos -= subValue;
	}

	private void moveBlock()
	{
		int offset = Math.max( 0, bufferOffset + pos - keepBefore - 1 );
		System.arraycopy( buffer, offset, buffer, 0, bufferOffset + streamPos - offset );
		bufferOffset -= offset;
	}

	private void readBlock() throws IOException
	{
		while( !streamEnded )
		{
			int size = blockSize - bufferOffset - streamPos;
			if( size == 0 )
				return;
			int n = stream.read( buffer, bufferOffset + streamPos, size );
			if( n == -1 )
			{
				posLimit = Math.min( streamPos, lastSafePosition - bufferOffset );
				streamEnded = true;
				return;
			}
			streamPos += n;
			if( streamPos >= pos + keepAfter )
				posLimit = streamPos - keepAfter;
		}
	}
}
