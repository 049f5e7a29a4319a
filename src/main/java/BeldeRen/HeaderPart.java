package BeldeRen;

/**
 * One tag-length-value part of a binary header (tag byte, 2-byte big-endian length). This base keeps no
 * value of its own: it skips the value on reading and writes an empty one.
 */
class HeaderPart
{
	int tag;
	int length;

	/** Reads the part at pos; returns the position after it. */
	public int parse( byte[] data, int pos ) throws EngineCheckedException
	{
		if( pos + 3 > data.length )
			throw new EngineCheckedException( 101, "Truncated header part." );
		tag = data[ pos ] & 0xFF;
		length = ( data[ pos + 1 ] & 0xFF ) << 8 | data[ pos + 2 ] & 0xFF;
		if( pos + 3 + length > data.length )
			throw new EngineCheckedException( 101, "Header part length " + length + " exceeds the data." );
		return read( data, pos + 3 );
	}

	protected int read( byte[] data, int pos )
	{
		return pos + length;
	}

	public void write( PacketWriter writer ) throws EngineCheckedException
	{
		writer.writeBytes( new byte[ 0 ], tag );
	}
}
