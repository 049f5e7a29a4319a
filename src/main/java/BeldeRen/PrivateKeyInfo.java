/*
 * decode reads the version, algorithm and key fields in order, keeping only the algorithm, and
 * stores a copy of the whole input for getEncoded.
 */
package BeldeRen;

/** PKCS#8 PrivateKeyInfo: SEQUENCE { version, AlgorithmIdentifier, OCTET STRING key, ... }. */
class PrivateKeyInfo {
   public AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
   private byte[] encoded;

   public void decode(byte[] der) {
      ReadBuffer reader = new ReadBuffer(der);
      reader.beginSequence();
      reader.readInt();
      algorithm.decode(reader);
      reader.readBytes();
      encoded = der.clone();
   }

   public byte[] getEncoded() {
      return encoded;
   }
}
