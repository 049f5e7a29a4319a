package BeldeRen;

/** One AEAD operation: process the text, then read the tag (sealing) or give it first (opening). */
public interface AeadCipher {
   byte[] process(byte[] input, int offset, int length) throws Exception;

   byte[] getMac();

   void setTag(byte[] tag);
}
