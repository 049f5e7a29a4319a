/*
 * Reads and writes a client socket's packets, plain at first and, after setCompressed(true),
 * inside compressed-protocol frames with a 7-byte header. Reads go through read(n). In compressed
 * mode it inflates whole frames into the unpacked buffer and serves bytes from there, so a packet
 * may span several frames or share one. lastSeq records each read packet's sequence id for
 * replies. frameSeq carries the sequence on from the last frame read into the frames written.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/** A client socket's packets, plain or in the compressed protocol's frames once compression is on. */
final class PacketStream {
   private final DataInputStream in;
   private final OutputStream out;
   private boolean compressed;
   /**
    * Set to one past the last frame read, then raised by each frame written.
    */
   private int frameSeq;
   /**
    * Inflated bytes not yet consumed start at unpackedPos and are kept between calls.
    */
   private byte[] unpacked = new byte[0];
   private int unpackedPos;
   private int lastSeq = -1;

   public PacketStream(InputStream in, OutputStream out) {
      this.in = new DataInputStream(in);
      this.out = out;
   }

   public void setCompressed(boolean compressed) {
      this.compressed = compressed;
   }

   /** The sequence id a reply takes: one past the last packet read. */
   public int getSequenceId() {
      // Before any packet is read, lastSeq is -1, so this gives 0.
      return lastSeq + 1;
   }

   /** Reads one whole packet payload (joining split packets), or null when the client has gone. */
   public byte[] readPacket() throws IOException {
      ByteArrayOutputStream payload = new ByteArrayOutputStream();
      int len;
      do {
         byte[] head = read(4);
         if (head == null) return null;
         len = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16;
         // For a split payload, only the last part's sequence id is kept.
         lastSeq = head[3] & 0xFF;
         byte[] body = read(len);
         if (body == null) return null;
         payload.write(body, 0, len);
      } while (len == 0xFFFFFF);
      return payload.toByteArray();
   }

   private byte[] read(int n) throws IOException {
      if (!compressed) {
         byte[] b = new byte[n];
         try {
            in.readFully(b);
         } catch (java.io.EOFException e) {
            return null;
         }
         return b;
      }
      // Frames are read until enough bytes are buffered. For example, a 4-byte request with 2
      // bytes left reads another frame and appends its contents after those 2.
      while (unpacked.length - unpackedPos < n) {
         byte[] head = new byte[7];
         try {
            in.readFully(head);
         } catch (java.io.EOFException e) {
            return null;
         }
         int clen = (head[0] & 0xFF) | (head[1] & 0xFF) << 8 | (head[2] & 0xFF) << 16;
         int ulen = (head[4] & 0xFF) | (head[5] & 0xFF) << 8 | (head[6] & 0xFF) << 16;
         frameSeq = (head[3] & 0xFF) + 1;
         byte[] body = new byte[clen];
         in.readFully(body);
         // An uncompressed length of 0 marks a frame sent as is, so its body is used without
         // inflating.
         if (ulen > 0) {
            Inflater inflater = new Inflater();
            inflater.setInput(body);
            byte[] plain = new byte[ulen];
            try {
               inflater.inflate(plain);
            } catch (DataFormatException e) {
               throw new IOException(e);
            } finally {
               inflater.end();
            }
            body = plain;
         }
         // The unread tail moves to the front of a new buffer ahead of the new frame's bytes, and
         // the bytes already consumed are dropped.
         byte[] rest = Arrays.copyOfRange(unpacked, unpackedPos, unpacked.length);
         unpacked = Arrays.copyOf(rest, rest.length + body.length);
         System.arraycopy(body, 0, unpacked, rest.length, body.length);
         unpackedPos = 0;
      }
      unpackedPos += n;
      return Arrays.copyOfRange(unpacked, unpackedPos - n, unpackedPos);
   }

   /** Writes whole packets, in one compressed frame when compression is on. */
   public void write(byte[] data, int off, int len) {
      try {
         if (!compressed) {
            out.write(data, off, len);
         } else {
            byte[] body = Arrays.copyOfRange(data, off, off + len);
            int ulen = 0;
            // Payloads under 50 bytes are sent as is with an uncompressed length of 0. Longer ones
            // are deflated and carry their original length.
            if (len >= 50) {
               Deflater deflater = new Deflater();
               deflater.setInput(body);
               deflater.finish();
               ByteArrayOutputStream z = new ByteArrayOutputStream();
               byte[] buf = new byte[8192];
               while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
               deflater.end();
               ulen = len;
               body = z.toByteArray();
            }
            // Frame header: 3-byte compressed length, sequence id, then 3-byte uncompressed
            // length, each little-endian.
            out.write(new byte[] {(byte) body.length, (byte) (body.length >> 8), (byte) (body.length >> 16), (byte) frameSeq++,
                  (byte) ulen, (byte) (ulen >> 8), (byte) (ulen >> 16)});
            out.write(body);
         }
         // Flushed after every write, so each reply leaves at once.
         out.flush();
      } catch (IOException e) {
         // The IOException becomes unchecked because write declares no checked exceptions.
         throw new UncheckedIOException(e);
      }
   }
}
