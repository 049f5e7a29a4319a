package BeldeRen;

import java.util.PriorityQueue;

/**
 * A deflate Huffman code: lengths built from symbol frequencies (at most maxBits long, every used
 * symbol coded, at least two), canonical codes, written LSB-first to a BitBuffer.
 */
class HuffmanTree
{
	static final int[] TABLE_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
	byte[] codeLengths;
	int[] frequencies;
	private final int maxBits;
	private int[] codes;
	private BitBuffer out;

	HuffmanTree( int symbols, int maxBits )
	{
		codeLengths = new byte[ symbols ];
		frequencies = new int[ symbols ];
		this.maxBits = maxBits;
	}

	/** Builds the code from the frequencies; symbols go to out. */
	void build( BitBuffer out )
	{
		this.out = out;
		int n = frequencies.length;
		long[] f = new long[ n ];
		int used = 0;
		for( int i = 0; i < n; i++ )
			used += ( f[ i ] = frequencies[ i ] ) > 0 ? 1 : 0;
		for( int i = 0; used < 2; i++ )
			if( f[ i ] == 0 )
			{
				f[ i ] = 1;
				used++;
			}
		while( !lengthsFrom( f ) )
			for( int i = 0; i < n; i++ )
				f[ i ] = f[ i ] == 0 ? 0 : ( f[ i ] + 1 ) / 2; // flatten until the longest code fits
		int[] next = new int[ maxBits + 2 ];
		for( byte len : codeLengths )
			next[ len + 1 ]++;
		next[ 1 ] = 0;
		for( int bits = 1; bits <= maxBits; bits++ )
			next[ bits + 1 ] = ( next[ bits ] + next[ bits + 1 ] ) << 1;
		codes = new int[ n ];
		for( int i = 0; i < n; i++ )
			if( codeLengths[ i ] > 0 )
				codes[ i ] = Integer.reverse( next[ codeLengths[ i ] ]++ ) >>> ( 32 - codeLengths[ i ] );
	}

	private boolean lengthsFrom( long[] f )
	{
		int n = f.length;
		int[] parent = new int[ 2 * n ];
		PriorityQueue<long[]> queue = new PriorityQueue<>( ( a, b ) -> a[ 0 ] != b[ 0 ] ? Long.compare( a[ 0 ], b[ 0 ] ) : Long.compare( a[ 1 ], b[ 1 ] ) );
		for( int i = 0; i < n; i++ )
			if( f[ i ] > 0 )
				queue.add( new long[] { f[ i ], i } );
		int node = n;
		while( queue.size() > 1 )
		{
			long[] a = queue.poll(), b = queue.poll();
			parent[ (int) a[ 1 ] ] = parent[ (int) b[ 1 ] ] = node;
			queue.add( new long[] { a[ 0 ] + b[ 0 ], node++ } );
		}
		int root = node - 1;
		for( int i = 0; i < n; i++ )
		{
			int depth = 0;
			if( f[ i ] > 0 )
				for( int p = i; p != root; p = parent[ p ] )
					depth++;
			if( depth > maxBits )
				return false;
			codeLengths[ i ] = (byte) depth;
		}
		return true;
	}

	/** Writes this code-length code's table (HCLEN, then 3 bits a length in deflate's order); symbols go to bits. */
	void writeTable( BitBuffer bits )
	{
		out = bits;
		int count = 19;
		while( count > 4 && codeLengths[ TABLE_ORDER[ count - 1 ] ] == 0 )
			count--;
		bits.writeBits( count - 4, 4 );
		for( int i = 0; i < count; i++ )
			bits.writeBits( codeLengths[ TABLE_ORDER[ i ] ], 3 );
	}

	void writeSymbol( int symbol )
	{
		out.writeBits( codes[ symbol ], codeLengths[ symbol ] );
	}
}
