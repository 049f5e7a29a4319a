/*
 * write, flush and finish feed input that process pulls byte by byte into a 65535-byte block.
 * writeBlock turns each full block, and the remainder at the end, into bits in the inherited
 * BitBuffer, which drain reads back out to the sink. flush also emits a partial block as non-final
 * and copies out the whole bytes readAligned yields. The static tables give each length and
 * distance code its base value and extra-bit count.
 */
package BeldeRen;

import java.io.IOException;

/**
 * A raw deflate (RFC 1951) encoder writing to a Sink: input is gathered in blocks of up to 65535 bytes, matched
 * with hash chains (longer chains at higher levels; level 0 stores) and written as dynamic Huffman blocks
 * with HuffmanTree and ZeroRunEncoder through the codec's BitBuffer.
 */
class Encoder extends StreamCodec
{
	private static final int[] LENGTH_BASE = new int[ 29 ], LENGTH_EXTRA = new int[ 29 ], DIST_BASE = new int[ 30 ], DIST_EXTRA = new int[ 30 ];
	private final Sink sink;
	private final byte[] block = new byte[ 65535 ];
	private int blockLength;
	private int level = 6;

	static
	{
		// Extra bits grow by one every four length codes from code 8, and each base is the
		// previous base plus the span its extra bits cover: code 8 has base 11 and 1 extra bit, so
		// code 9 starts at 13.
		for( int c = 0, base = 3; c < 28; base += 1 << LENGTH_EXTRA[ c++ ] )
		{
			LENGTH_EXTRA[ c ] = c < 8 ? 0 : ( c - 4 ) / 4;
			LENGTH_BASE[ c ] = base;
		}
		LENGTH_BASE[ 28 ] = 258;
		for( int c = 0, base = 1; c < 30; base += 1 << DIST_EXTRA[ c++ ] )
		{
			DIST_EXTRA[ c ] = c < 4 ? 0 : ( c - 2 ) / 2;
			DIST_BASE[ c ] = base;
		}
	}

	Encoder( Sink sink )
	{
		this.sink = sink;
		inflater = new BitBuffer();
		reset();
	}

	void setLevel( int level )
	{
		this.level = level;
	}

	void write( byte[] b, int off, int len ) throws IOException
	{
		setInput( b, off, len );
		drain();
	}

	/** Writes out all input so far, byte-aligned, so that a reader can decode it. */
	void flush() throws IOException
	{
		drain();
		if( blockLength > 0 )
			writeBlock( false );
		byte[] buf = new byte[ 4096 ];
		for( int n; ( n = readAligned( buf, 0, buf.length ) ) > 0; )
			sink.write( buf, 0, n );
	}

	void finish() throws IOException
	{
		beginFinish();
		drain();
		setClosed();
	}

	/** Writes one byte as it is, outside the compressed data (headers, trailers). */
	void writeSymbol( int symbol ) throws IOException
	{
		sink.write( new byte[] { (byte) symbol }, 0, 1 );
	}

	private void drain() throws IOException
	{
		byte[] buf = new byte[ 4096 ];
		for( int n; ( n = process( buf, 0, buf.length ) ) > 0; )
			sink.write( buf, 0, n );
	}

	@Override
	public int process( byte[] dst, int offset, int len ) throws EngineCheckedException
	{
		int n = read( dst, offset, len );
		if( n > 0 )
			return n;
		// A full block is written as non-final and the loop stops, so its output is returned
		// before more input is buffered.
		for( int b; ( b = readByte() ) >= 0; )
		{
			block[ blockLength++ ] = (byte) b;
			if( blockLength == block.length )
			{
				writeBlock( false );
				break;
			}
		}
		// With state 1 and no input left, the final block is written, even an empty one holding
		// only end-of-block. It is then padded to a byte, and state moves to 2 so this happens
		// once.
		if( state == 1 && isInputExhausted() )
		{
			writeBlock( true );
			inflater.flushPartialBits();
			state = 2;
		}
		return read( dst, offset, len );
	}

	private void writeBlock( boolean last )
	{
		int length = blockLength;
		blockLength = 0;
		// Level 0 writes a stored block: the three header bits, alignment to a byte, LEN and its
		// ones' complement, then the raw bytes.
		if( level == 0 )
		{
			inflater.writeBits( last ? 1 : 0, 3 );
			inflater.flushPartialBits();
			inflater.writeBits( length, 16 );
			inflater.writeBits( ~length & 0xFFFF, 16 );
			for( int i = 0; i < length; i++ )
				inflater.writeBits( block[ i ] & 0xFF, 8 );
			return;
		}
		// LZ77: tokens are a literal (dist 0) or a match (length, dist)
		int[] lens = new int[ length + 1 ], dists = new int[ length + 1 ];
		int[] head = new int[ 1 << 15 ], prev = new int[ length ];
		java.util.Arrays.fill( head, -1 );
		// Chain search depth grows with the square of the level: level 6 tries up to 144 earlier
		// positions, level 1 only 4.
		int tokens = 0, chain = level * level * 4;
		for( int i = 0; i < length; )
		{
			int bestLen = 0, bestDist = 0;
			if( i + 2 < length )
			{
				int h = ( ( block[ i ] & 0xFF ) << 10 ^ ( block[ i + 1 ] & 0xFF ) << 5 ^ block[ i + 2 ] & 0xFF ) & 0x7FFF;
				for( int j = head[ h ], tries = chain; j >= 0 && i - j <= 32768 && tries-- > 0; j = prev[ j ] )
				{
					int l = 0;
					while( l < 258 && i + l < length && block[ j + l ] == block[ i + l ] )
						l++;
					if( l > bestLen )
					{
						bestLen = l;
						bestDist = i - j;
					}
				}
				prev[ i ] = head[ h ];
				head[ h ] = i;
			}
			if( bestLen >= 3 )
			{
				lens[ tokens ] = bestLen;
				dists[ tokens++ ] = bestDist;
				// Positions inside the match are hashed as well, so later matches can start in
				// them.
				for( int k = i + 1; k < i + bestLen && k + 2 < length; k++ )
				{
					int h = ( ( block[ k ] & 0xFF ) << 10 ^ ( block[ k + 1 ] & 0xFF ) << 5 ^ block[ k + 2 ] & 0xFF ) & 0x7FFF;
					prev[ k ] = head[ h ];
					head[ h ] = k;
				}
				i += bestLen;
			}
			else
			{
				lens[ tokens ] = block[ i++ ] & 0xFF;
				dists[ tokens++ ] = 0;
			}
		}
		HuffmanTree lit = new HuffmanTree( 286, 15 ), dist = new HuffmanTree( 30, 15 ), codeLengths = new HuffmanTree( 19, 7 );
		for( int t = 0; t < tokens; t++ )
			if( dists[ t ] == 0 )
				lit.frequencies[ lens[ t ] ]++;
			else
			{
				lit.frequencies[ 257 + code( LENGTH_BASE, lens[ t ] ) ]++;
				dist.frequencies[ code( DIST_BASE, dists[ t ] ) ]++;
			}
		lit.frequencies[ 256 ]++;
		lit.build( inflater );
		dist.build( inflater );
		// Trailing unused codes are trimmed, but never below the 257 literal/length codes and 1
		// distance code the header can express.
		int litCount = 286, distCount = 30;
		while( litCount > 257 && lit.codeLengths[ litCount - 1 ] == 0 )
			litCount--;
		while( distCount > 1 && dist.codeLengths[ distCount - 1 ] == 0 )
			distCount--;
		ZeroRunEncoder runs = new ZeroRunEncoder( litCount + distCount, 7 );
		System.arraycopy( lit.codeLengths, 0, runs.codeLengths, 0, litCount );
		System.arraycopy( dist.codeLengths, 0, runs.codeLengths, litCount, distCount );
		runs.encode();
		runs.countFrequencies( codeLengths );
		codeLengths.build( inflater );
		// Bit 0 is the final-block flag, and the next two bits hold 2, marking dynamic Huffman
		// codes.
		inflater.writeBits( ( last ? 1 : 0 ) | 2 << 1, 3 );
		inflater.writeBits( litCount - 257, 5 );
		inflater.writeBits( distCount - 1, 5 );
		runs.writeEncoded( inflater, codeLengths );
		for( int t = 0; t < tokens; t++ )
			if( dists[ t ] == 0 )
				lit.writeSymbol( lens[ t ] );
			else
			{
				// Example: length 20 gives code 12 (base 19, 2 extra bits), written as symbol 269
				// with extra value 1; distance 100 gives code 13 (base 97), with extra value 3 in
				// 5 bits.
				int lc = code( LENGTH_BASE, lens[ t ] ), dc = code( DIST_BASE, dists[ t ] );
				lit.writeSymbol( 257 + lc );
				inflater.writeBits( lens[ t ] - LENGTH_BASE[ lc ], LENGTH_EXTRA[ lc ] );
				dist.writeSymbol( dc );
				inflater.writeBits( dists[ t ] - DIST_BASE[ dc ], DIST_EXTRA[ dc ] );
			}
		lit.writeSymbol( 256 );
	}

	private static int code( int[] base, int value )
	{
		// Scans down from the last code to the first whose base is at most value, so 258 maps to
		// length code 28 and 257 to code 27 with extra value 30.
		int c = base.length - 1;
		while( base[ c ] > value )
			c--;
		return c;
	}
}
