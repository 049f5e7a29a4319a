/*
 * Reads and writes the parameter SEQUENCE through ReadBuffer and WriteBuffer, wrapping each
 * optional field in its own constructed context tag, 0xA0 to 0xA3 for [0] to [3].
 */
package BeldeRen;

/** RSASSA-PSS-params (RFC 4055): [0] hash, [1] mask generation, [2] salt length, [3] trailer; absent fields are null. */
class SignatureParameters {
   public AlgorithmIdentifier hashAlgorithm;
   public AlgorithmIdentifier maskGenAlgorithm;
   public Integer saltLength;
   public Integer trailerField;

   /**
    * The tags are checked in the order [0] to [3], so a field is read only where it follows the
    * earlier ones; fields that are not present keep their current value, which is null on a new
    * object.
    */
   public void decode(ReadBuffer reader) {
      reader.beginSequence();
      if (reader.peekTag() == 0xA0) {
         reader.beginSequence(0xA0);
         hashAlgorithm = new AlgorithmIdentifier();
         hashAlgorithm.decode(reader);
         reader.endSequence();
      }
      if (reader.peekTag() == 0xA1) {
         reader.beginSequence(0xA1);
         maskGenAlgorithm = new AlgorithmIdentifier();
         maskGenAlgorithm.decode(reader);
         reader.endSequence();
      }
      if (reader.peekTag() == 0xA2) {
         reader.beginSequence(0xA2);
         saltLength = reader.readInt();
         reader.endSequence();
      }
      if (reader.peekTag() == 0xA3) {
         reader.beginSequence(0xA3);
         trailerField = reader.readInt();
         reader.endSequence();
      }
      reader.endSequence();
   }

   /**
    * Writes only the non-null fields inside a SEQUENCE (0x30), so decoding the output gives back
    * the same fields; e.g. saltLength 20 alone yields [2] wrapping INTEGER 20.
    */
   public void encode(WriteBuffer writer) {
      writer.beginSequence(0x30);
      if (hashAlgorithm != null) {
         writer.beginSequence(0xA0);
         hashAlgorithm.encode(writer);
         writer.endSequence();
      }
      if (maskGenAlgorithm != null) {
         writer.beginSequence(0xA1);
         maskGenAlgorithm.encode(writer);
         writer.endSequence();
      }
      if (saltLength != null) {
         writer.beginSequence(0xA2);
         writer.writeInteger(java.math.BigInteger.valueOf(saltLength));
         writer.endSequence();
      }
      if (trailerField != null) {
         writer.beginSequence(0xA3);
         writer.writeInteger(java.math.BigInteger.valueOf(trailerField));
         writer.endSequence();
      }
      writer.endSequence();
   }
}
