package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class DeflateTest {
   static byte[] sample(int size) {
      StringBuilder s = new StringBuilder();
      // A fixed seed keeps the sample, and the compressed sizes checked below, the same on every
      // run.
      Random r = new Random(5);
      while (s.length() < size)
         s.append("Invoice ").append(r.nextInt(1000)).append(r.nextBoolean() ? " paid\n" : " draft;").append((char) ('a' + r.nextInt(26)));
      return s.substring(0, size).getBytes(StandardCharsets.US_ASCII);
   }

   static byte[] inflate(byte[] raw) throws Exception {
      // nowrap=true reads raw deflate with no zlib header or trailer.
      Inflater inf = new Inflater(true);
      inf.setInput(raw);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      // The loop also stops on needsInput, so an unfinished stream (as after flush) returns what
      // decoded so far instead of looping forever.
      while (!inf.finished() && !inf.needsInput()) {
         int n = inf.inflate(buf);
         out.write(buf, 0, n);
      }
      return out.toByteArray();
   }

   static byte[] encode(byte[] data, int level) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      EncodingOutputStream enc = new EncodingOutputStream(out);
      enc.setLevel(level);
      enc.write(data, 0, data.length);
      // close writes the final block; without it the stream never finishes.
      enc.close();
      return out.toByteArray();
   }

   @Test
   void deflateCompressorGzipsAndGunzips() throws Exception {
      byte[] data = sample(100_000);
      // true packs to gzip and false unpacks gzip.
      DeflateCompressor zip = new DeflateCompressor(true);
      ByteArrayOutputStream packed = new ByteArrayOutputStream();
      zip.setInput(0, new ByteArrayInputStream(data));
      zip.setOutput(0, packed);
      zip.process();
      assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(packed.toByteArray())).readAllBytes());
      DeflateCompressor unzip = new DeflateCompressor(false);
      ByteArrayOutputStream plain = new ByteArrayOutputStream();
      ByteArrayOutputStream other = new ByteArrayOutputStream();
      try (GZIPOutputStream g = new GZIPOutputStream(other)) { g.write(data); }
      unzip.setInput(0, new ByteArrayInputStream(other.toByteArray()));
      unzip.setOutput(0, plain);
      unzip.process();
      assertArrayEquals(data, plain.toByteArray());
   }

   @Test
   void deflateCompressorRefusesDataThatIsNotGzip() {
      DeflateCompressor unzip = new DeflateCompressor(false);
      unzip.setInput(0, new ByteArrayInputStream("plain text".getBytes()));
      unzip.setOutput(0, new ByteArrayOutputStream());
      // Input that is not gzip fails with checked code 111.
      assertEquals(111, assertThrows(EngineCheckedException.class, unzip::process).getCode());
   }

   @Test
   void encoderOutputInflatesBackAtEachLevel() throws Exception {
      byte[] data = sample(200_000);
      byte[] packed = encode(data, 9);
      assertArrayEquals(data, inflate(packed));
      assertTrue(packed.length < data.length / 3, "compressed to " + packed.length);
      assertArrayEquals(data, inflate(encode(data, 1)));
      byte[] stored = encode(data, 0);
      assertArrayEquals(data, inflate(stored));
      // Level 0 stores the data uncompressed, and block headers make it larger than the input.
      assertTrue(stored.length > data.length);
      // 70,000 bytes is more than the 65,535 a single stored deflate block can hold.
      byte[] noise = new byte[70_000];
      new Random(1).nextBytes(noise);
      assertArrayEquals(noise, inflate(encode(noise, 6)));
      // Empty and one-byte inputs must still produce a complete stream.
      assertArrayEquals(new byte[0], inflate(encode(new byte[0], 6)));
      assertArrayEquals(new byte[] {7}, inflate(encode(new byte[] {7}, 6)));
   }

   @Test
   void flushMakesWhatWasWrittenDecodable() throws Exception {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      EncodingOutputStream enc = new EncodingOutputStream(out);
      enc.write("first part, first part".getBytes());
      // flush must emit enough for everything written so far to decode without closing.
      enc.flush();
      assertEquals("first part, first part", new String(inflate(out.toByteArray())));
      enc.write('!');
      enc.close();
      assertEquals("first part, first part!", new String(inflate(out.toByteArray())));
      assertThrows(IOException.class, () -> enc.write(1));
      assertThrows(IOException.class, enc::flush);
      // A second close is allowed and does not throw.
      enc.close();
   }

   @Test
   void writeRefusesARangeOutsideTheArray() {
      EncodingOutputStream enc = new EncodingOutputStream(new ByteArrayOutputStream());
      assertThrows(ArrayIndexOutOfBoundsException.class, () -> enc.write(new byte[4], 2, 3));
      assertThrows(ArrayIndexOutOfBoundsException.class, () -> enc.write(new byte[4], -1, 1));
   }

   @Test
   void bitInputStreamReadsBytesRefillingItsReader() throws IOException {
      byte[] data = "bits in two chunks".getBytes();
      BitReader reader = new BitReader();
      int[] fed = {0};
      // Feeding at most 10 bytes per refill splits the 18 bytes into two chunks.
      BitInputStream in = new BitInputStream(reader, () -> {
         int n = Math.min(10, data.length - fed[0]);
         reader.setInput(data, fed[0], n);
         fed[0] += n;
      });
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int b; (b = in.read()) >= 0; )
         out.write(b);
      assertEquals("bits in two chunks", out.toString());
      // 0xB5 is 10110101. Its lowest and highest three bits are both 101, so the result is 5 from
      // either end.
      assertEquals(5, new BitReader() {{ setInput(new byte[] {(byte) 0xB5}, 0, 1); }}.readBits(3));
   }
}
