/*
 * Writes DER using a stack of buffers. The bottom buffer collects top-level elements.
 * beginSequence pushes a tag and a fresh buffer, every write goes into the buffer on top, and
 * endSequence pops the top buffer, wraps its content in tag and length, and writes the result into
 * the buffer below. toByteArray requires every begun element to have been ended.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/** DER writer: the reverse of ReadBuffer, with the same word sets. */
class WriteBuffer {
   /**
    * open always has one more entry than tags: the bottom buffer, which has no tag.
    */
   private final ArrayDeque<ByteArrayOutputStream> open = new ArrayDeque<>();
   private final ArrayDeque<Integer> tags = new ArrayDeque<>();

   WriteBuffer() {
      open.push(new ByteArrayOutputStream());
   }

   /**
    * The tag is written as one byte. The length uses the short form below 128 and the long form
    * above it, e.g. a length of 300 gives 0x82 0x01 0x2C.
    */
   static byte[] tlv(int tag, byte[] content) {
      ByteArrayOutputStream out = new ByteArrayOutputStream(content.length + 6);
      out.write(tag);
      int n = content.length;
      if (n < 0x80) {
         out.write(n);
      } else {
         int bytes = n > 0xFFFF ? (n > 0xFFFFFF ? 4 : 3) : (n > 0xFF ? 2 : 1);
         out.write(0x80 | bytes);
         for (int i = bytes - 1; i >= 0; i--) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so each step writes one
            // length byte, most significant first.
            out.write(n >>> (8 * i));
         }
      }
      out.writeBytes(content);
      return out.toByteArray();
   }

   static byte[] oid(String oid) {
      // Arc 0 is only used combined with arc 1 as 40*a+b, so "1.2.840" starts with 42. Each arc is
      // written in base 128 with the high bit set on all but its last byte, so 840 gives 0x86
      // 0x48.
      String[] arcs = oid.split("\\.");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int i = 1; i < arcs.length; i++) {
         BigInteger v = i == 1 ? new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1])) : new BigInteger(arcs[i]);
         int shift = 0;
         // Finds the shift of the highest non-zero 7-bit group, so that the groups are written
         // from the top down.
         while (v.shiftRight(shift + 7).signum() != 0) {
            shift += 7;
         }
         for (; shift > 0; shift -= 7) {
            out.write(0x80 | (v.shiftRight(shift).intValue() & 0x7F));
         }
         out.write(v.intValue() & 0x7F);
      }
      return out.toByteArray();
   }

   public void beginSequence(int tag) {
      tags.push(tag);
      open.push(new ByteArrayOutputStream());
   }

   public void beginStruct() {
      // Structs and arrays are both encoded as SEQUENCE, tag 0x30.
      beginSequence(0x30);
   }

   public void beginArray() {
      beginSequence(0x30);
   }

   public void beginWrite(int tag) {
      beginSequence(tag);
   }

   public void endSequence() {
      if (tags.isEmpty()) {
         throw new EngineCheckedException("DER: no open element to end.");
      }
      // The content is complete only now, because its length must come before it.
      byte[] content = open.pop().toByteArray();
      writeElement(tlv(tags.pop(), content));
   }

   public void endStruct() {
      endSequence();
   }

   public void endArray() {
      endSequence();
   }

   public void endWrite() {
      endSequence();
   }

   /** A whole element, already encoded. */
   public void writeElement(byte[] element) {
      // Writes into the innermost open element, or into the top level when none is open.
      open.peek().writeBytes(element);
   }

   public void writeOid(String oid) {
      writeElement(tlv(6, oid(oid)));
   }

   public void writeNull() {
      // NULL has tag 5 and no content.
      writeElement(tlv(5, new byte[0]));
   }

   public void writeBytes(byte[] value) {
      writeElement(tlv(4, value));
   }

   public void writeOptionalBytes(byte[] value) {
      // A value passed here is always written; it is never left out.
      writeBytes(value);
   }

   public void writeString(String value) {
      // Strings are written as UTF8String, tag 12.
      writeElement(tlv(12, value.getBytes(StandardCharsets.UTF_8)));
   }

   public void writeInteger(BigInteger value) {
      // BigInteger.toByteArray gives the minimal two's-complement form that INTEGER needs, e.g.
      // 128 gives 0x00 0x80.
      writeElement(tlv(2, value.toByteArray()));
   }

   public byte[] toByteArray() {
      if (!tags.isEmpty()) {
         throw new EngineCheckedException("DER: an element is still open.");
      }
      // With nothing open, the only buffer left is the top-level one.
      return open.peek().toByteArray();
   }
}
