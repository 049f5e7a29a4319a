package BeldeRen;

import java.nio.charset.Charset;

/**
 * Encodes text and hands it to a ByteSink in whole buffers of 8192 bytes (a multiple of a 16-byte hash block), the
 * rest on flush.
 */
class Utf8Writer {
   private final Charset charset;
   private final ByteSink sink;
   private final byte[] buffer = new byte[8192];
   private int count;

   Utf8Writer(String charset, ByteSink sink) {
      this.charset = Charset.forName(charset);
      this.sink = sink;
   }

   public void write(String text) throws Exception {
      byte[] bytes = text.getBytes(charset);
      for (int off = 0; off < bytes.length; ) {
         int n = Math.min(buffer.length - count, bytes.length - off);
         System.arraycopy(bytes, off, buffer, count, n);
         count += n;
         off += n;
         if (count == buffer.length) {
            flush();
         }
      }
   }

   public void flush() throws Exception {
      if (count > 0) {
         int n = count;
         count = 0;
         sink.update(buffer, 0, n);
      }
   }
}
