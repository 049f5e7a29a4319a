package BeldeRen;

/** Reads bits LSB-first from the bytes it is given. */
class BitReader
{
	private byte[] data = new byte[ 0 ];
	private int pos, end, bits, bitCount;

	void setInput( byte[] data, int offset, int length )
	{
		this.data = data;
		pos = offset;
		end = offset + length;
	}

	/** Whether no whole byte is left. */
	boolean isExhausted()
	{
		return pos == end && bitCount < 8;
	}

	/** The next n bits (n at most 24), or -1 when fewer are left. */
	int readBits( int n )
	{
		while( bitCount < n )
		{
			if( pos == end )
				return -1;
			bits |= ( data[ pos++ ] & 0xFF ) << bitCount;
			bitCount += 8;
		}
		int value = bits & ( ( 1 << n ) - 1 );
		bits >>>= n;
		bitCount -= n;
		return value;
	}
}
