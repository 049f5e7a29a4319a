/*
 * Reads and writes the three DSA domain integers p, q and g, in that fixed order, as one DER
 * SEQUENCE; 0x30 is the universal SEQUENCE tag.
 */
package BeldeRen;

import java.math.BigInteger;

/** Dss-Parms: SEQUENCE { p, q, g }. */
class DsaParameters {
   public BigInteger p, q, g;

   public void decode(ReadBuffer reader) {
      reader.beginSequence();
      p = reader.readInteger();
      q = reader.readInteger();
      g = reader.readInteger();
      reader.endSequence();
   }

   public void encode(WriteBuffer writer) {
      writer.beginSequence(0x30);
      writer.writeInteger(p);
      writer.writeInteger(q);
      writer.writeInteger(g);
      writer.endSequence();
   }
}
