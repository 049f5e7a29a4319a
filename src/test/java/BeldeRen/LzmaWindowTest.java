package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class LzmaWindowTest {
   static LzmaMatchFinder finder(int hashBytes) {
      LzmaMatchFinder f = new LzmaMatchFinder();
      f.setFastMode(hashBytes);
      // scan looks back 1 << 12 bytes and compares at most 32, so it must track these arguments.
      assertTrue(f.setup(1 << 12, 256, 32, 274));
      return f;
   }

   /** Runs the finder over data; checks every pair is a real match and the longest is the longest there is. */
   static int scan(LzmaMatchFinder f, byte[] data, int skipAt) throws IOException {
      f.setStream(new ByteArrayInputStream(data));
      f.reset();
      int[] pairs = new int[600];
      int found = 0;
      for (int p = 0; p < data.length; p++) {
         if (p == skipAt) {
            // skipBytes(3) consumes three positions; p += 2 plus the loop's ++ keeps p in step.
            f.skipBytes(3);
            p += 2;
            continue;
         }
         int n = f.findMatches(pairs);
         int best = 0;
         for (int i = 0; i < n; i += 2) {
            int len = pairs[i], from = p - pairs[i + 1] - 1;
            assertTrue(from >= 0 && from < p && len > best, "pair at " + p);
            for (int k = 0; k < len; k++)
               assertEquals(data[from + k], data[p + k], "match at " + p + " from " + from + " len " + len);
            best = len;
         }
         int longest = 0;
         for (int from = Math.max(0, p - (1 << 12)); from < p; from++) {
            int k = 0;
            while (k < 32 && p + k < data.length && data[from + k] == data[p + k]) k++;
            longest = Math.max(longest, k);
         }
         // The longest-match check is skipped in the last 3 bytes and where no match of 2 or more
         // exists.
         if (data.length - p >= 4 && longest >= 2)
            assertEquals(longest, best, "longest at " + p);
         found += n / 2;
      }
      return found;
   }

   static byte[] text(String s, int times) {
      return s.repeat(times).getBytes(StandardCharsets.US_ASCII);
   }

   @Test
   void findsTheLongestMatchesOverTheWindow() throws IOException {
      byte[] data = text("the quick brown fox jumps over the lazy dog; the quick red fox; ", 40);
      assertTrue(scan(finder(4), data, 100) > 100);
      assertTrue(scan(finder(2), data, -1) > 100);
      // Text with no repeated byte pair yields no matches.
      assertEquals(0, scan(finder(4), "abcdefghij".getBytes(), -1));
   }

   @Test
   void slidesTheWindowOverALongStream() throws IOException {
      StringBuilder s = new StringBuilder();
      java.util.Random r = new java.util.Random(3);
      while (s.length() < 20000) s.append("word").append(r.nextInt(50)).append(' ');
      // About 20,000 bytes, several times the 4096-byte window, so it must slide.
      assertTrue(scan(finder(4), s.toString().getBytes(StandardCharsets.US_ASCII), -1) > 1000);
   }

   @Test
   void aResetFinderForgetsTheLastStream() throws IOException {
      LzmaMatchFinder f = finder(4);
      scan(f, text("xyzw0123", 30), -1);
      // scan resets the finder, so the second run must find only matches within this stream.
      scan(f, text("xyzw0123", 30), -1);
   }

   @Test
   void ringBufferOutputCopiesFromItsHistoryAcrossTheWrap() throws IOException {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      RingBufferOutput window = new RingBufferOutput();
      window.setBufferSize(8);
      window.setOutput(out);
      for (byte b : "abc".getBytes()) window.writeByte(b);
      // Distance 2 copies from 3 bytes back; 13 bytes through an 8-byte buffer wrap, and
      // peekByte(0) is the newest byte.
      window.copyFromHistory(2, 10);
      assertEquals('a', window.peekByte(0));
      assertEquals('c', window.peekByte(1));
      window.close();
      assertEquals("abcabcabcabca", out.toString());
      assertEquals("LZMA", new ArchiveInfo().label);
      assertEquals("Deflate", ArchiveInfo.create(0x040108).label);
   }

   @Test
   void refusesAHistoryTooLarge() {
      // A 1 << 30 history is refused.
      assertFalse(new LzmaMatchFinder().setup(1 << 30, 0, 32, 274));
   }
}
