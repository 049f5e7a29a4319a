package BeldeRen;

import java.io.ByteArrayOutputStream;

/** Collects encoded elements; with a tag set, toByteArray wraps them in one element of that tag. */
class ByteOutput {
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private int tag = -1;

   public void write(byte[] data) {
      out.writeBytes(data);
   }

   public void setTag(int tag) {
      this.tag = tag;
   }

   public void wrapWithTag(int tag) {
      setTag(tag);
   }

   public byte[] toByteArray() {
      byte[] content = out.toByteArray();
      return tag < 0 ? content : WriteBuffer.tlv(tag, content);
   }
}
