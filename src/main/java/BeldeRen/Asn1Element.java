package BeldeRen;

import java.util.Arrays;

/**
 * A DER element: tag and content. Subclasses that hold parts override decodeBody (the parts in turn, then
 * finishDecode) and encode. A non-matching tag leaves it not decoded, which is how optional parts are skipped.
 */
class Asn1Element {
   public int tag = 48;
   public byte[] value;
   public boolean valid;
   public boolean decoded;
   public boolean present = true;
   private boolean checkTag = true;
   private int end;

   public void setCheckTag(boolean check) {
      checkTag = check;
   }

   public void setTag(int tag) {
      this.tag = tag;
   }

   public void setPresent(boolean present) {
      this.present = present;
   }

   public boolean isPresent() {
      return present;
   }

   public int peekTag(byte[] data, int offset) {
      return offset < data.length ? data[offset] & 0xFF : -1;
   }

   public void encode(ByteOutput out) throws EngineCheckedException {
      out.write(WriteBuffer.tlv(tag, value == null ? new byte[0] : value));
   }

   /** Decodes the element at offset and returns the offset after it (or offset itself when it is not there). */
   public int decode(byte[] data, int offset) {
      valid = decoded = false;
      if (offset >= data.length || (checkTag && (data[offset] & 0xFF) != tag)) {
         return offset;
      }
      int[] h = ReadBuffer.header(data, offset, data.length);
      tag = h[0];
      end = h[2];
      return decodeBody(data, h[1]);
   }

   public void parse(byte[] data) {
      decode(data, 0);
   }

   protected int decodeBody(byte[] data, int offset) {
      value = Arrays.copyOfRange(data, offset, end);
      return finishDecode(data, end);
   }

   /** Marks the element decoded when its parts ended exactly at its end. */
   protected int finishDecode(byte[] data, int offset) {
      if (offset != end) {
         return offset;
      }
      valid = decoded = true;
      return end;
   }
}
