/*
 * Parses a zip archive held wholly in memory. The constructor finds the end-of-central-directory
 * record and reads the entry count, comment and directory offset from it, then fills one EntryInfo
 * per central header. getInputStream locates an entry through its local header, decrypts it when
 * it is flagged, inflates or copies it, and checks its CRC and size. close and open drop and
 * reload the bytes of file archives only.
 */
package BeldeRen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.zip.CRC32;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads a zip archive from a file, bytes or a stream: the central directory, and each entry's data
 * (stored or deflated, java.util.zip's Inflater), decrypting traditional PKWARE encryption with the password.
 * A missing or wrong password is error 105.
 */
class ArchiveReader
{
	int entryCount;
	String comment = "";
	EntryInfo[] entryInfos;
	private byte[] data;
	private final String file;
	private final Charset charset;
	private byte[] password;
	private boolean usePlatformCompressionApi = true;
	/**
	 * A table-driven CRC-32 used for the password key updates; java.util.zip.CRC32 checks the
	 * entry data.
	 */
	private static final int[] CRC_TABLE = new int[ 256 ];

	static
	{
		for( int n = 0; n < 256; n++ )
		{
			int c = n;
			for( int k = 0; k < 8; k++ )
				c = ( c & 1 ) != 0 ? 0xEDB88320 ^ ( c >>> 1 ) : c >>> 1;
			CRC_TABLE[ n ] = c;
		}
	}

	/**
	 * The callback is not kept, and file stays null, so close leaves these bytes in place.
	 */
	ArchiveReader( InputStream in, String encoding, Object callback, boolean ignoreVersion ) throws IOException
	{
		this( in.readAllBytes(), null, encoding, ignoreVersion );
	}

	ArchiveReader( byte[] bytes, String encoding, Object callback, boolean ignoreVersion ) throws IOException
	{
		this( bytes, null, encoding, ignoreVersion );
	}

	ArchiveReader( String file, String encoding, Object callback, boolean ignoreVersion ) throws IOException
	{
		this( Files.readAllBytes( Paths.get( file ) ), file, encoding, ignoreVersion );
	}

	private ArchiveReader( byte[] bytes, String file, String encoding, boolean ignoreVersion ) throws IOException
	{
		data = bytes;
		this.file = file;
		charset = Strings.isBlank( encoding ) ? StandardCharsets.UTF_8 : Charset.forName( encoding );
		// 22 bytes is the smallest end record, and scanning backwards from there passes over a
		// trailing archive comment.
		int end = bytes.length - 22;
		while( end >= 0 && u32( end ) != 0x06054b50L )
			end--;
		if( end < 0 )
			throw new EngineCheckedException( 111, "Not a zip archive." );
		entryCount = u16( end + 10 );
		// The stored comment length is clamped to the bytes that remain after the record.
		comment = new String( bytes, end + 22, Math.min( u16( end + 20 ), bytes.length - end - 22 ), charset );
		entryInfos = new EntryInfo[ entryCount ];
		int p = (int) u32( end + 16 );
		for( int i = 0; i < entryCount; i++ )
		{
			if( p + 46 > bytes.length || u32( p ) != 0x02014b50L )
				throw new EngineCheckedException( 111, "Corrupt zip central directory." );
			EntryInfo e = entryInfos[ i ] = new EntryInfo();
			// A version-needed value above 63 is error 112 unless ignoreVersion is set.
			if( !ignoreVersion && u16( p + 6 ) > 63 )
				throw new EngineCheckedException( 112, "Unsupported zip version " + u16( p + 6 ) + "." );
			e.flags = u16( p + 8 );
			e.compressionMethod = u16( p + 10 );
			e.dosTime = (int) u32( p + 12 );
			e.modifiedTime = dosToMillis( e.dosTime );
			e.crc = u32( p + 16 );
			e.compressedSize = u32( p + 20 );
			e.uncompressedSize = u32( p + 24 );
			int nameLength = u16( p + 28 );
			e.diskStart = u16( p + 34 );
			e.localOffset = u32( p + 42 );
			// General-purpose flag bit 11 (0x800) marks a UTF-8 name; otherwise the chosen charset
			// decodes it.
			e.rawName = new String( bytes, p + 46, nameLength, ( e.flags & 0x800 ) != 0 ? StandardCharsets.UTF_8 : charset );
			// Only the low byte of the external attributes is kept, and a name ending in '/' sets
			// the directory bit 0x10.
			e.attributes = ( bytes[ p + 38 ] & 0xFF ) | ( e.rawName.endsWith( "/" ) ? 0x10 : 0 );
			p += 46 + nameLength + u16( p + 30 ) + u16( p + 32 );
		}
	}

	private int u16( int at )
	{
		return ( data[ at ] & 0xFF ) | ( data[ at + 1 ] & 0xFF ) << 8;
	}

	private long u32( int at )
	{
		return ( u16( at ) | (long) u16( at + 2 ) << 16 ) & 0xFFFFFFFFL;
	}

	private static long dosToMillis( int t )
	{
		// A DOS stamp packs the year from 1980 in 7 bits, then month, day, hour, minute and halved
		// seconds. A zero month or day becomes 1. An hour over 23, a minute over 59 or a seconds
		// field over 29 makes LocalDateTime.of throw.
		LocalDateTime time = LocalDateTime.of( 1980 + ( t >>> 25 & 0x7F ), Math.max( 1, t >>> 21 & 0xF ), Math.max( 1, t >>> 16 & 0x1F ), t >>> 11 & 0x1F, t >>> 5 & 0x3F, ( t & 0x1F ) * 2 );
		return time.atZone( ZoneId.systemDefault() ).toInstant().toEpochMilli();
	}

	void setUsePlatformCompressionApi( boolean value )
	{
		usePlatformCompressionApi = value;
	}

	EntryInfo getEntry( int index )
	{
		return entryInfos[ index ];
	}

	void setPassword( byte[] value )
	{
		password = value;
	}

	/** Opens the archive data again after close (the file is read anew). */
	void open() throws IOException
	{
		if( data == null )
		{
			if( file == null )
				throw new IOException( "The archive stream was released." );
			data = Files.readAllBytes( Paths.get( file ) );
		}
	}

	/** Lets go of the data of a file archive (bytes and streams stay). */
	void close() throws IOException
	{
		if( file != null )
			data = null;
	}

	void release() throws IOException
	{
		// Unlike close, this drops the bytes of any archive, so open then fails unless the archive
		// was read from a file.
		data = null;
	}

	/** The entry's data, decrypted, inflated and checked against its CRC. */
	InputStream getInputStream( int index ) throws IOException
	{
		if( data == null )
			throw new IOException( "The archive is not open." );
		EntryInfo e = entryInfos[ index ];
		// The local header's own name and extra lengths, at offsets 26 and 28, are read here
		// because they can differ from the central copies.
		int start = (int) e.localOffset + 30 + u16( (int) e.localOffset + 26 ) + u16( (int) e.localOffset + 28 );
		byte[] raw = java.util.Arrays.copyOfRange( data, start, (int) ( start + e.compressedSize ) );
		int from = 0;
		if( e.isEncrypted() )
		{
			if( password == null || password.length == 0 )
				throw new EngineCheckedException( 105, "A password is required for " + e.rawName + "." );
			// The three fixed starting keys of traditional PKWARE encryption, stirred with each
			// password byte.
			int[] keys = { 0x12345678, 0x23456789, 0x34567890 };
			for( byte b : password )
				updateKeys( keys, b );
			for( int i = 0; i < raw.length; i++ )
			{
				// The keystream byte comes from keys[2]. The decrypted byte, not the cipher byte,
				// then updates the keys, so the bytes must be processed in order.
				int t = ( keys[ 2 ] | 2 ) & 0xFFFF;
				raw[ i ] ^= ( t * ( t ^ 1 ) ) >>> 8;
				updateKeys( keys, raw[ i ] );
			}
			// The 12th header byte must match the CRC's high byte. When flag bit 3 is set, the CRC
			// follows the data in a descriptor, so the high byte of the DOS time word is used
			// instead. The one-byte check passes about one wrong password in 256, and such data
			// then fails the CRC test below.
			int check = ( e.flags & 8 ) != 0 ? e.dosTime >>> 8 & 0xFF : (int) ( e.crc >>> 24 );
			if( raw.length < 12 || ( raw[ 11 ] & 0xFF ) != check )
				throw new EngineCheckedException( 105, "Invalid password for " + e.rawName + "." );
			from = 12;
		}
		InputStream in = new ByteArrayInputStream( raw, from, raw.length - from );
		// Method 8 is raw deflate, so the Inflater is told there is no zlib header; method 0 is
		// stored, and any other method is error 106.
		if( e.compressionMethod == 8 )
			in = new InflaterInputStream( in, new Inflater( true ) );
		else if( e.compressionMethod != 0 )
			throw new EngineCheckedException( 106, "Unsupported compression method " + e.compressionMethod + " for " + e.rawName + "." );
		// The whole entry is expanded into memory so that its CRC and length can be verified
		// before a stream is handed back.
		byte[] out = in.readAllBytes();
		CRC32 crc = new CRC32();
		crc.update( out );
		if( crc.getValue() != e.crc || out.length != e.uncompressedSize )
			throw new IOException( "CRC error in " + e.rawName + "." );
		return new ByteArrayInputStream( out );
	}

	private static void updateKeys( int[] keys, byte b )
	{
		keys[ 0 ] = CRC_TABLE[ ( keys[ 0 ] ^ b ) & 0xFF ] ^ ( keys[ 0 ] >>> 8 );
		// keys[1] adds the low byte of keys[0], multiplies by a fixed constant and adds 1,
		// wrapping at 32 bits; keys[0] and keys[2] each advance one CRC-32 step.
		keys[ 1 ] = ( keys[ 1 ] + ( keys[ 0 ] & 0xFF ) ) * 134775813 + 1;
		keys[ 2 ] = CRC_TABLE[ ( keys[ 2 ] ^ ( keys[ 1 ] >>> 24 ) ) & 0xFF ] ^ ( keys[ 2 ] >>> 8 );
	}
}
