/*
 * Reads and writes a DER SEQUENCE of two algorithm identifiers, the key derivation one first and
 * the encryption scheme second; decode and encode walk the fields in the same order.
 */
package BeldeRen;

/** PBES2-params (RFC 8018): the key derivation function and the encryption scheme. */
class KeyDerivationParameters {
   public AlgorithmIdentifier keyDerivation = new AlgorithmIdentifier();
   public AlgorithmIdentifier encryptionScheme = new AlgorithmIdentifier();

   public void decode(ReadBuffer reader) {
      reader.beginSequence();
      keyDerivation.decode(reader);
      encryptionScheme.decode(reader);
      reader.endSequence();
   }

   public void encode(WriteBuffer writer) {
      // 0x30 is the DER tag of a SEQUENCE.
      writer.beginSequence(0x30);
      keyDerivation.encode(writer);
      encryptionScheme.encode(writer);
      writer.endSequence();
   }
}
