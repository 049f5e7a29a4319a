/*
 * Appends tag-length-value records to one buffer; toByteArray returns all records written so far,
 * in call order.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;

/** Writes header parts as tag byte, 2-byte big-endian length, value. */
class PacketWriter
{
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	void writeBytes( byte[] value, int tag ) throws EngineCheckedException
	{
		if( value.length > 0xFFFF )
			throw new EngineCheckedException( 101, "A header part holds at most 65535 bytes." );
		out.write( tag );
		// write keeps only the low byte, so a length of 300 goes out as 0x01, 0x2C.
		out.write( value.length >> 8 );
		out.write( value.length );
		out.write( value, 0, value.length );
	}

	byte[] toByteArray()
	{
		return out.toByteArray();
	}
}
