package BeldeRen;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Decodes text the client sent in its character set (by MySQL collation id). */
final class TextDecoder {
   public static Charset charset(int code) {
      return code == 33 || code == 45 || code == 46 || code == 83 || code >= 192 ? StandardCharsets.UTF_8
            : code == 11 || code == 65 ? StandardCharsets.US_ASCII : StandardCharsets.ISO_8859_1;
   }

   public static String decode(byte[] data, int code) {
      return new String(data, charset(code));
   }
}
