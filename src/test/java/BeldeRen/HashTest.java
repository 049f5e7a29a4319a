package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.apache.commons.codec.digest.MurmurHash3;
import org.junit.jupiter.api.Test;

class HashTest {
   /**
    * Commons Codec's 128-bit x64 MurmurHash3 of the UTF-8 bytes, both halves joined as signed
    * decimals; the cast keeps the seed's low 32 bits.
    */
   static String reference(String text) {
      byte[] b = text.getBytes(StandardCharsets.UTF_8);
      long[] h = MurmurHash3.hash128x64(b, 0, b.length, (int) 3782874213L);
      return "" + h[0] + h[1];
   }

   static String hash(String... parts) throws Exception {
      StreamingHash128 h = new StreamingHash128();
      for (String p : parts) {
         h.addString(p);
      }
      return h.digest();
   }

   @Test
   void murmur128MatchesTheReferenceHoweverTheTextIsSplit() throws Exception {
      String fox = "The quick brown fox jumps over the lazy dog";
      assertEquals(reference(fox), hash(fox));
      // Splits that fall inside 16-byte blocks must give the same digest as one call.
      assertEquals(reference(fox), hash("The", " quick brown", " fox jumps over the lazy dog"));
      String mixed = "Grüße, 日本語 and more text: " + "0123456789abcdef".repeat(700);
      // Over 11,000 bytes with multi-byte characters, split at character offsets 5 and 9000.
      assertEquals(reference(mixed), hash(mixed.substring(0, 5), mixed.substring(5, 9000), mixed.substring(9000)));
      // No input at all must hash like the empty string.
      assertEquals(reference(""), hash());
   }

   @Test
   void murmur32MatchesTheReference() {
      // Lengths 0 to 4 cover every tail size after the 4-byte blocks.
      for (String s : new String[] {"", "a", "ab", "abc", "abcd", "The quick brown fox"}) {
         byte[] b = s.getBytes(StandardCharsets.UTF_8);
         assertEquals(MurmurHash3.hash32x86(b, 0, b.length, 104729), StreamingHash128.murmur32(b, 0, b.length, 104729), s);
         assertEquals(MurmurHash3.hash32x86(b, 0, b.length, 7), new StreamingHash128().hashString(s, 7), s);
      }
   }
}
