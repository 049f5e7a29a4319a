package BeldeRen;

import java.util.Vector;

/** The [2] part of TaggedSections: its elements, kept as their encodings. */
class SectionFooter {
   public Vector<byte[]> elements = new Vector<byte[]>();

   public void readFrom(ReadBuffer buffer, int tag) {
      buffer.beginRead(tag);
      while (buffer.hasMore()) {
         elements.add(buffer.readElement());
      }
      buffer.endRead();
   }
}
