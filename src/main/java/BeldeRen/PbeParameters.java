package BeldeRen;

/** PKCS#12 PBE parameters: SEQUENCE { salt OCTET STRING, iterations INTEGER }. */
class PbeParameters {
   public byte[] salt;
   public int iterations;

   public void decode(ReadBuffer reader) {
      reader.beginSequence();
      salt = reader.readBytes();
      iterations = reader.readInt();
      reader.endSequence();
   }
}
