/*
 * Stream stage that compresses or decompresses its first input channel into its first output
 * channel, with the direction fixed at construction. I/O errors are rethrown as engine exceptions.
 */
package BeldeRen;

import java.io.IOException;

class DeflateCompressor extends StreamProcessor
{

  /**
   * Compression level handed to the compressing stream; nothing in this class changes it.
   */
  private int level = 9;

  private boolean compress = true;

  public DeflateCompressor(boolean compress)
  {
    super(262658L);
    this.compress = compress;
  }

  @Override
  public void process() throws EngineCheckedException
  {
    InputChannel reader = getInput(0);
    OutputChannel writer = getOutput(0);
    try
    {
      if (compress)
      {
        compressStream(reader, writer);
      }
      else
      {
        decompressStream(reader, writer);
      }
    }
    catch (IOException ex)
    {
      throw new EngineCheckedException(ex);
    }
  }

  private void compressStream(InputChannel reader, OutputChannel writer) throws IOException
  {
    CompressingOutputStream gzipOutputStream = new CompressingOutputStream(writer.getStream(), level, null);
    try
    {
      int bytesRead;
      byte[] buffer = new byte[4096];
      // Copying stops at the first read that returns zero or less.
      while ((bytesRead = reader.read(buffer, 0, buffer.length)) > 0)
      {
        gzipOutputStream.write(buffer, 0, bytesRead);
      }
    }
    finally
    {
      // Runs even when reading fails, so the compressing stream is finished before the exception
      // propagates.
      gzipOutputStream.finish();
    }
  }

  private void decompressStream(InputChannel reader, OutputChannel writer)
  {
    DecompressingInputStream gzipInputStream = new DecompressingInputStream(reader.getStream());
    try
    {
      gzipInputStream.start();
      int bytesRead;
      byte[] buffer = new byte[4096];
      while ((bytesRead = gzipInputStream.read(buffer, 0, buffer.length)) > 0)
      {
        writer.write(buffer, 0, bytesRead);
      }
    }
    finally
    {
      // The decompressing stream is closed whether or not the copy completes.
      gzipInputStream.close();
    }
  }

}
