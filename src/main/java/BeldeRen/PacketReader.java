/*
 * Reads fields from a byte array with one cursor that every read advances; multi-byte integers are
 * little-endian.
 */
package BeldeRen;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Reads the little-endian fields of a MySQL packet payload. */
final class PacketReader {
   private final byte[] data;
   private int pos;

   public PacketReader(byte[] data) {
      this.data = data;
   }

   public int readByte() {
      return data[pos++] & 0xFF;
   }

   public int readShort() {
      return readByte() | readByte() << 8;
   }

   public int readInt3() {
      return readShort() | readByte() << 16;
   }

   public int readInt() {
      // Java evaluates left to right, so the first two bytes form the low half. A set top bit in
      // the fourth byte makes the result negative, which is why callers mask it.
      return readShort() | readShort() << 16;
   }

   public long readLong() {
      // The low int is masked so its sign does not spread into the high half.
      return (readInt() & 0xFFFFFFFFL) | (long) readInt() << 32;
   }

   public byte[] readBytes(int n) {
      pos += n;
      return Arrays.copyOfRange(data, pos - n, pos);
   }

   public long readLenInt() {
      int b = readByte();
      // The first byte picks the width: below 0xFB it is the value itself, 0xFC means two bytes
      // follow, 0xFD three, and any other value eight.
      if (b < 0xFB) return b;
      if (b == 0xFC) return readShort();
      if (b == 0xFD) return readInt3();
      return readLong();
   }

   public byte[] readLenBytes() {
      return readBytes((int) readLenInt());
   }

   public String readLenString(Charset cs) {
      return new String(readLenBytes(), cs);
   }

   public String readNulString() {
      // Stops at a NUL or at the end of the data, and steps past the NUL only when one was found.
      int start = pos;
      while (pos < data.length && data[pos] != 0) pos++;
      String s = new String(data, start, pos - start, StandardCharsets.UTF_8);
      if (pos < data.length) pos++;
      return s;
   }

   public int remaining() {
      return data.length - pos;
   }

   public byte[] readRest() {
      return readBytes(remaining());
   }
}
