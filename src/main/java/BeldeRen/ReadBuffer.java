/*
 * Decodes DER. header parses one element's tag and length. An instance moves a cursor through one
 * byte array while a stack holds the content end of each element entered, so hasMore and every
 * read stay inside the innermost one. Each begin must be paired with an end once that element's
 * content is used up.
 */
package BeldeRen;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * DER reader: a cursor over one encoding and the stack of constructed elements it is inside. The callers use four
 * word sets for the same steps: begin/end{Sequence,Struct,Array,Read,Record}, hasMore = hasNext.
 */
class ReadBuffer {
   private final byte[] data;
   private int pos;
   /**
    * The bottom entry is data.length and is never popped; the top is where the current content
    * ends.
    */
   private final ArrayDeque<Integer> ends = new ArrayDeque<>();

   ReadBuffer(byte[] data) {
      this.data = data;
      ends.push(data.length);
   }

   /** {tag, content start, content end} of the DER element at off, which must end by limit. */
   static int[] header(byte[] d, int off, int limit) {
      if (off + 2 > limit) {
         throw new EngineCheckedException("DER: truncated element.");
      }
      int tag = d[off] & 0xFF, p = off + 2, len = d[off + 1] & 0xFF;
      // Low five tag bits all set mean the high tag number form; a length byte of 0x80 is the
      // indefinite form.
      if ((tag & 0x1F) == 0x1F || len == 0x80) {
         throw new EngineCheckedException("DER: high tag numbers and indefinite lengths are not DER.");
      }
      if (len > 0x80) {
         int n = len & 0x7F;
         // At most three length bytes, so the length stays below 2^24; e.g. 30 82 01 00 gives n =
         // 2, length 256, content from off + 4.
         if (n > 3 || p + n > limit) {
            throw new EngineCheckedException("DER: bad length.");
         }
         for (len = 0; n > 0; n--) {
            len = (len << 8) | (d[p++] & 0xFF);
         }
      }
      if (p + len > limit) {
         throw new EngineCheckedException("DER: element longer than its data.");
      }
      return new int[] {tag, p, p + len};
   }

   static String oid(byte[] c) {
      StringBuilder sb = new StringBuilder();
      BigInteger v = BigInteger.ZERO;
      for (int i = 0; i < c.length; i++) {
         // Each byte adds seven bits; a byte with the high bit clear ends the subidentifier.
         v = v.shiftLeft(7).or(BigInteger.valueOf(c[i] & 0x7F));
         if ((c[i] & 0x80) == 0) {
            if (sb.length() == 0) {
               // The first subidentifier holds two arcs, first = min(v / 40, 2) and second = v −
               // 40·first; e.g. 2A 86 48 gives 42 → "1.2", then 6·128 + 72 = 840 → "1.2.840".
               int first = v.divide(BigInteger.valueOf(40)).min(BigInteger.TWO).intValue();
               sb.append(first).append('.').append(v.subtract(BigInteger.valueOf(40L * first)));
            } else {
               sb.append('.').append(v);
            }
            v = BigInteger.ZERO;
         }
      }
      return sb.toString();
   }

   public boolean hasMore() {
      return pos < ends.peek();
   }

   public boolean hasNext() {
      return hasMore();
   }

   public int peekTag() {
      return hasMore() ? data[pos] & 0xFF : -1;
   }

   private int[] next(int tag) {
      int[] h = header(data, pos, ends.peek());
      if (tag >= 0 && h[0] != tag) {
         throw new EngineCheckedException("DER: expected tag " + tag + ", found " + h[0] + ".");
      }
      return h;
   }

   public void beginSequence(int tag) {
      int[] h = next(tag);
      pos = h[1];
      ends.push(h[2]);
   }

   public void beginSequence() {
      beginSequence(0x30);
   }

   public void beginStruct() {
      beginSequence(0x30);
   }

   public void beginArray() {
      beginSequence(0x30);
   }

   public void beginRecord() {
      beginSequence(0x30);
   }

   public void beginRead(int tag) {
      beginSequence(tag);
   }

   public void endSequence() {
      // Fails when content is left unread, and refuses to pop the bottom entry, so an end without
      // a begin throws.
      if (ends.size() < 2 || pos != ends.peek()) {
         throw new EngineCheckedException("DER: unread data at the end of an element.");
      }
      ends.pop();
   }

   public void endStruct() {
      endSequence();
   }

   public void endArray() {
      endSequence();
   }

   public void endRecord() {
      endSequence();
   }

   public void endRead() {
      endSequence();
   }

   /**
    * Reads a primitive element: checks its tag, leaves the cursor after the element and returns a
    * copy of its content bytes.
    */
   private byte[] content(int tag) {
      int[] h = next(tag);
      pos = h[2];
      return Arrays.copyOfRange(data, h[1], h[2]);
   }

   /** The next element whole (tag, length and content). */
   public byte[] readElement() {
      int start = pos;
      pos = next(-1)[2];
      return Arrays.copyOfRange(data, start, pos);
   }

   public String readOid() {
      return oid(content(6));
   }

   public void readNull() {
      content(5);
   }

   public byte[] readBytes() {
      return content(4);
   }

   public byte[] readOptionalBytes() {
      return content(4);
   }

   /** Any string type: a BMPString as UTF-16BE, a T61String as ISO-8859-1, the others as UTF-8. */
   public String readString() {
      int tag = peekTag();
      // The tag is peeked before content(-1) moves on, since the charset depends on it.
      return new String(content(-1), tag == 0x1E ? StandardCharsets.UTF_16BE : tag == 0x14 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
   }

   public BigInteger readInteger() {
      // Content is two's complement, as BigInteger(byte[]) reads it; empty content makes that
      // constructor throw NumberFormatException.
      return new BigInteger(content(2));
   }

   public int readInt() {
      return readInteger().intValueExact();
   }
}
