package BeldeRen;

import java.util.Vector;

/** One element of the [1] list of TaggedSections, kept as its encoding. */
class SectionItem {
   public byte[] encoded;

   public static void readAll(ReadBuffer buffer, int tag, Vector<SectionItem> items) {
      buffer.beginRead(tag);
      while (buffer.hasMore()) {
         SectionItem item = new SectionItem();
         item.encoded = buffer.readElement();
         items.add(item);
      }
      buffer.endRead();
   }
}
