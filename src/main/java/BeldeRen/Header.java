package BeldeRen;

/** The element after a Snapshot's version, kept whole (its DER encoding). */
class Header {
   byte[] encoded;

   public void readFrom(ReadBuffer buffer) {
      encoded = buffer.readElement();
   }
}
