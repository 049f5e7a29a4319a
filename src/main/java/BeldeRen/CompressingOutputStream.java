package BeldeRen;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/** Gzip-compresses to a stream at the given level (java.util.zip). */
class CompressingOutputStream extends GZIPOutputStream
{
	CompressingOutputStream( OutputStream out, int level, Object options ) throws IOException
	{
		super( out );
		def.setLevel( level );
	}
}
