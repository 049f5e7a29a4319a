package BeldeRen;

/** Turns bytes into text. */
interface ByteDecoder
{
	String decode( byte[] data );
}
