package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/** A constructed DER element of one tag (a Snapshot's SET, 0x31) and its members, each kept whole. */
class Payload {
   private final int tag;
   final List<byte[]> items = new ArrayList<>();

   public Payload(int tag) {
      this.tag = tag;
   }

   public void readFrom(ReadBuffer buffer) {
      items.clear();
      buffer.beginRead(tag);
      while (buffer.hasMore()) {
         items.add(buffer.readElement());
      }
      buffer.endRead();
   }
}
