package BeldeRen;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the header before the first data and the trailer after the encoder finishes. Subclasses
 * supply both through the two hooks.
 */
class EncodingOutputStream extends OutputStream
{
	protected Encoder encoder = null;
	protected Sink sink = null;
	protected boolean started = false;
	boolean closed = true;

    /**
     * Leaves sink and encoder unset, so a subclass must assign both before writing, flushing or
     * closing.
     */
    public EncodingOutputStream()
    {
        sink = null;
        encoder = null;
        closed = false;
    }
	
	public EncodingOutputStream(OutputStream out)
	{
		sink = new StreamSink(out, null);
		encoder = new Encoder(sink);
		started = false;
		closed = false;
	}

	void setAutoFlush(boolean autoFlush)
	{
		if (sink != null)
			sink.setAutoFlush(autoFlush);
	}
	
	void setLevel(int level)
	{
		encoder.setLevel(level);
	}

	protected void writeHeader() throws IOException
	{
	}

	protected void writeTrailer() throws IOException
	{
	}

	/**
	 * Writes the eight low-order bits of <code>b</code> to this stream.
	 *
	 * @param b
     *     the <code>byte</code>.
	 * @exception IOException  if an I/O error occurs, in particular if the
	 *             stream has been closed.
	 */
	@Override
	public void write(int b) throws IOException
	{
	    // Single bytes go through the array path, so the closed check and the header step live in
	    // one place.
	    byte[] tmp = new byte[1];
	    tmp[0] = (byte) b;
	    write(tmp, 0, 1);
	}

    /**
     * Writes all bytes of the given array to this stream.
     *
     * @param      b   the data.
     * @exception  IOException  if an I/O error occurs.
     */
    @Override
    public void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }
    
    /**
     * Writes <code>len</code> bytes from the given array, starting at
     * offset <code>off</code>. The header is written before the first data.
     *
     * @param      b     the data.
     * @param      off   the start offset in the data.
     * @param      len   the number of bytes to write.
     * @exception  IOException  if an I/O error occurs, in particular if the
     *             stream is closed.
     * @exception ArrayIndexOutOfBoundsException if <code>off</code> is negative
     * or <code>off+len</code> is greater than the length of <code>b</code>.
     */
    @Override
    public void write(byte b[], int off, int len) throws IOException
	{
		if (closed)
			throw new IOException("Output stream was already closed.");

		if (off < 0 || off + len > b.length)
			throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");

		// The header is written only once, before the first data reaches the encoder.
		if(!started)
		{
			writeHeader();
			started = true;
		}

		encoder.write(b, off, len);
	}

	/**
	 * Finishes the encoding, writes the trailer and closes the underlying
	 * sink. Does nothing if the stream is already closed.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 */
	@Override
	public void close() throws IOException
	{
		if(closed)
			return;
		
		// A stream closed without any write still gets its header, so header and trailer are
		// emitted even for zero bytes.
		if(!started)
			writeHeader();

		// The encoder must finish before the trailer so that its remaining output comes first.
		encoder.finish();

		writeTrailer();
		
		sink.flush();
		sink.close();
		
		// Set only after the sink closes. If an earlier step throws, a later close repeats the
		// whole sequence.
		closed = true;
	}

	/**
	 * Flushes the encoder and the underlying sink.
	 *
	 * @exception  IOException  if an I/O error occurs, in particular if the
	 *             stream has been closed.
	 */
	@Override
	public void flush() throws IOException
	{
		// Unlike close, flushing a closed stream throws.
		if (closed)
			throw new IOException("Output stream was already closed.");

		encoder.flush();
		sink.flush();
	}

	protected void writeSymbol(int s) throws IOException
	{
		encoder.writeSymbol(s);
	}
}
