package BeldeRen;

import java.io.ByteArrayOutputStream;

/** Collects bytes; also finds a byte sequence in a buffer. */
class ByteAccumulator extends ByteArrayOutputStream
{
	void append( byte[] data, int offset, int length )
	{
		write( data, offset, length );
	}

	/** The index of the first whole needle in hay[from, to), or -1. */
	static int findSequence( byte[] hay, byte[] needle, int from, int to )
	{
		outer:
		for( int i = from; i + needle.length <= to; i++ )
		{
			for( int j = 0; j < needle.length; j++ )
				if( hay[ i + j ] != needle[ j ] )
					continue outer;
			return i;
		}
		return -1;
	}
}
