/*
 * Turns a 7-Zip coder id into a display name and falls back to the id in hex.
 */
package BeldeRen;

/** Names of the 7-Zip coder method ids. */
class ArchiveLabels
{
	static String labelFor( long methodId )
	{
		// Only the id's low 32 bits select a case; the fallback prints the whole value in
		// upper-case hex, so 0xAB gives "0xAB".
		switch( (int) methodId )
		{
			case 0: return "Copy";
			case 0x21: return "LZMA2";
			case 0x030101: return "LZMA";
			case 0x030401: return "PPMD";
			case 0x040108: return "Deflate";
			case 0x040109: return "Deflate64";
			case 0x040202: return "BZip2";
			case 0x06F10701: return "7zAES";
			default: return "0x" + Long.toHexString( methodId ).toUpperCase();
		}
	}
}
