package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class MultipartTest {
   static BoundaryInputStream body(String text, String boundary) {
      // The boundary includes the CRLF before it, so that CRLF never ends up in a part.
      return new BoundaryInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)), ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII));
   }

   static String text(BoundaryInputStream in) {
      return in.readString(b -> new String(b, StandardCharsets.US_ASCII));
   }

   @Test
   void splitsAMultipartBodyAtItsBoundaries() {
      BoundaryInputStream in = body("preamble\r\n--XyZ\r\nContent-Type: text/plain\r\n\r\nfirst part\r\n--XyZ\r\n\r\nsecond\r\n--XyZ--\r\n", "XyZ");
      assertEquals("preamble", text(in));
      // Reading resumes right after the boundary bytes, so the CRLF following "--XyZ" opens the
      // next part.
      assertEquals("\r\nContent-Type: text/plain\r\n\r\nfirst part", text(in));
      assertEquals("\r\n\r\nsecond", new String(in.readBytes(), StandardCharsets.US_ASCII));
      assertFalse(in.hitBoundary());
      // Position and bytes read must agree.
      assertEquals(in.getBytesRead(), in.getPosition());
   }

   @Test
   void readsByteByByteAndReportsEachBoundaryAsMinusTwo() throws IOException {
      BoundaryInputStream in = body("ab\r\n--q\r\nc", "q");
      assertEquals('a', in.read());
      assertEquals('b', in.read());
      // -2 marks a boundary, distinct from -1 at end of stream; the boundary bytes are consumed.
      assertEquals(-2, in.read());
      assertEquals('\r', in.read());
      assertTrue(in.read() >= 0);
      assertEquals('c', in.read());
      assertEquals(-1, in.read());
   }

   @Test
   void strictBoundaryNeedsADelimiterAfterIt() {
      // In strict mode "\r\n--bbnot" is no boundary, since no delimiter follows the match;
      // setBoundary replaces the constructor's value.
      BoundaryInputStream in = body("a\r\n--bbnot\r\n--bb\r\nz", "bb");
      in.setStrictBoundary(true);
      in.setBoundary("\r\n--bb".getBytes(StandardCharsets.US_ASCII));
      assertEquals("a\r\n--bbnot", text(in));
      assertEquals("\r\nz", text(in));
   }

   @Test
   void strictBoundaryAtTheEndOfTheBodyIsABoundary() {
      // End of stream counts as the delimiter.
      BoundaryInputStream in = body("last\r\n--bb", "bb");
      in.setStrictBoundary(true);
      assertEquals("last", text(in));
   }

   @Test
   void aReadErrorIsThrownAndHitBoundaryReportsIt() {
      InputStream broken = new InputStream() {
         public int read() throws IOException { throw new IOException("gone"); }
         public int read(byte[] b, int o, int l) throws IOException { throw new IOException("gone"); }
      };
      BoundaryInputStream in = new BoundaryInputStream(broken, "--b".getBytes(StandardCharsets.US_ASCII));
      // The IOException surfaces as EngineCheckedException with code 305.
      assertEquals(305, assertThrows(EngineCheckedException.class, in::hitBoundary).getCode());
   }
}
