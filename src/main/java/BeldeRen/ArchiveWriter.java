package BeldeRen;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/** Writes a zip archive (java.util.zip). */
class ArchiveWriter extends ZipOutputStream
{
	ArchiveWriter( OutputStream out )
	{
		super( out );
	}
}
