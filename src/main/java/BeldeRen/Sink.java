package BeldeRen;

import java.io.IOException;

/** Where an encoder puts its output. */
public interface Sink
{
	void write( byte[] buffer, int offset, int length ) throws IOException;

	void setAutoFlush( boolean autoFlush );

	void flush() throws IOException;

	void close() throws IOException;
}
