/*
 * Keeps one Deflater open across transform calls, created on first use at the Level setting. Each
 * call returns only the bytes that call produced, while getOutput accumulates everything and is
 * never cleared here. flush finishes and ends the Deflater, so the next transform starts a new
 * stream appended after it.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.Deflater;

/**
 * The deflate stream behind StreamBufferAdapter (java.util.zip): transform() compresses a text into the stream and
 * returns the bytes it gave, Base64 encoded (sync-flushed); flush() ends the stream; getOutput() is all of it.
 */
class DeflaterStream extends ComponentBase {
   private Deflater deflater;
   private int bufferSize = 16;
   private final ByteArrayOutputStream output = new ByteArrayOutputStream();

   public DeflaterStream(Object events, Object owner) {
      super("DeflaterStream", events, owner);
   }

   @Override
   public void setLevel(int level) {
      if (level < 0 || level > 9) {
         throw new ComponentException(301, "Compression level must be 0 to 9.");
      }
      if (deflater != null) {
         deflater.setLevel(level);
      }
      super.setLevel(level);
   }

   public void setBufferSize(int size) {
      if (size <= 0) {
         throw new ComponentException(302, "Buffer size must be positive.");
      }
      bufferSize = size;
   }

   public void setInput(byte[] data) { set("Input", data); }

   public String transform(String text) {
      if (deflater == null) {
         deflater = new Deflater(Integer.parseInt(get("Level")));
      }
      deflater.setInput(Strings.toBytes(text));
      return Base64.getEncoder().encodeToString(drain(false));
   }

   public void flush() {
      if (deflater != null) {
         deflater.finish();
         drain(true);
         deflater.end();
         deflater = null;
      }
   }

   public byte[] getOutput() {
      return output.toByteArray();
   }

   private byte[] drain(boolean finishing) {
      ByteArrayOutputStream part = new ByteArrayOutputStream();
      byte[] buffer = new byte[bufferSize];
      int n;
      do {
         // When finishing, finish() has already been called, so NO_FLUSH drains to the end of the
         // stream; otherwise SYNC_FLUSH pushes out all pending output so a reader can decode it at
         // once.
         n = deflater.deflate(buffer, 0, buffer.length, finishing ? Deflater.NO_FLUSH : Deflater.SYNC_FLUSH);
         part.write(buffer, 0, n);
      } while (finishing ? !deflater.finished() : n == buffer.length);
      output.writeBytes(part.toByteArray());
      return part.toByteArray();
   }
}
