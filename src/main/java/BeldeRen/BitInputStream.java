package BeldeRen;

import java.io.IOException;
import java.io.InputStream;

class BitInputStream extends InputStream
{
	private BitReader reader = null;
	private ReadListener refiller = null;
	
	public BitInputStream(BitReader reader, ReadListener refiller)
	{
		this.reader = reader;
		this.refiller = refiller;
	}

	/**
	 * Reads the next eight bits from the reader, refilling it first
	 * when needed.
	 *
	 * @exception  IOException  if an I/O error occurs.
	 */
	@Override
	public int read() throws IOException
	{
		// Refills at most once per call, and only once the reader is exhausted, before taking the
		// next eight bits.
		if (reader.isExhausted())
			refiller.refill();
		
		return reader.readBits(8);
	}
}
