package BeldeRen;

/** Takes bytes written to a component. */
public interface ByteWriter
{
	void write( byte[] buffer, int offset, int length );
}
