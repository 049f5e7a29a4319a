/*
 * Static helpers for the key-store readers: byte comparison through MessageDigest.isEqual,
 * GeneralizedTime parsing to a UTC Date, text decoding as UTF-8 or ISO-8859-1, and PEM wrapping of
 * DER bytes. The class holds no state, so its methods can be called in any order.
 */
package BeldeRen;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

/** Byte helpers of the key-store readers. */
final class ByteUtils {
   private ByteUtils() {
   }

   static boolean arraysEqual(byte[] a, byte[] b) {
      // If either array is null the result is false, so two nulls do not count as equal, unlike
      // Arrays.equals.
      return a != null && b != null && MessageDigest.isEqual(a, b);
   }

   /** A GeneralizedTime (yyyyMMddHHmmss[.fff]Z). */
   static Date toDate(byte[] time) {
      // Every 'Z' in the text is removed, not only a trailing one, before the date is parsed.
      String s = new String(time, StandardCharsets.US_ASCII).replace("Z", "");
      int dot = s.indexOf('.');
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
      format.setTimeZone(TimeZone.getTimeZone("UTC"));
      try {
         long millis = format.parse(dot < 0 ? s : s.substring(0, dot)).getTime();
         if (dot >= 0) {
            // The fraction keeps its dot, so "0" + ".25" parses as 0.25, and 0.25 * 1000 rounds to
            // 250 ms added to the whole-second time.
            millis += Math.round(Double.parseDouble("0" + s.substring(dot)) * 1000);
         }
         return new Date(millis);
      } catch (ParseException | NumberFormatException e) {
         // A bad date and a bad fraction both end up here with code 447.
         throw new EngineCheckedException(447, "Bad GeneralizedTime '" + s + "'.");
      }
   }

   static String toUtf8String(byte[] data) {
      return new String(data, StandardCharsets.UTF_8);
   }

   static String asString(byte[] data) {
      // ISO-8859-1 maps each byte to exactly one char, so no byte is lost and the string length
      // equals the array length.
      return new String(data, StandardCharsets.ISO_8859_1);
   }

   static byte[] toPem(byte[] der, String label) {
      // The MIME encoder breaks the base64 into lines of 64 chars joined by LF, the line length
      // PEM uses.
      String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(der);
      return ("-----BEGIN " + label + "-----\n" + body + "\n-----END " + label + "-----\n").getBytes(StandardCharsets.US_ASCII);
   }
}
