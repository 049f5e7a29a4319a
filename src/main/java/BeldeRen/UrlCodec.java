/*
 * Percent-encodes a byte array in the one supported mode, with a flag that chooses how a space is
 * written.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;

/** Percent-encodes bytes for URLs (mode 3); flag 2 writes a space as "%20", else as '+'. Unreserved characters stay. */
public class UrlCodec {
   public static final int MODE_URL = 3;
   public static final int FLAG_SPACE_AS_HEX = 2;
   /**
    * The input starts as the shared empty payload, so encode() before setInput yields an empty
    * array.
    */
   private byte[] input = BaseComponent.EMPTY_PAYLOAD;
   private int mode = MODE_URL;
   private int flags;

   public UrlCodec(Object owner, Object lock) {
   }

   public void setInput(byte[] input) {
      this.input = input;
   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   public void setFlags(int flags) {
      this.flags = flags;
   }

   public byte[] encode() throws EngineCheckedException {
      // Only MODE_URL is accepted; any other mode fails here, before any output is produced.
      if (mode != MODE_URL) {
         throw new EngineCheckedException(1, "Unsupported encoding mode " + mode);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (byte b : input) {
         // The mask turns a signed byte into 0..255, so byte 0xE9 becomes 233 and not -23.
         int c = b & 0xff;
         // Only ASCII letters and digits and "-_.~*" are copied as they are. The c < 128 test
         // keeps out Latin-1 letters such as 233, which isLetterOrDigit accepts.
         if (Character.isLetterOrDigit(c) && c < 128 || "-_.~*".indexOf(c) >= 0) {
            out.write(c);
         } else if (c == ' ' && (flags & FLAG_SPACE_AS_HEX) == 0) {
            out.write('+');
         } else {
            // Every other byte becomes '%' followed by two uppercase hex digits, e.g. '/' gives
            // "%2F" and 233 gives "%E9".
            out.writeBytes(String.format("%%%02X", c).getBytes());
         }
      }
      return out.toByteArray();
   }
}
