/*
 * Holds an AEAD algorithm's allowed sizes and the key and nonce chosen for it, checking each
 * before it is kept; subclasses fill the size ranges and supply key and nonce generation and the
 * AeadCipher objects that seal or open data.
 */
package BeldeRen;

/** An AEAD algorithm: its key, block and nonce sizes (bits), the key and nonce in use, and its operations. */
public abstract class AeadEngineBase {
   protected SizeRange[] keySizes;
   protected SizeRange[] blockSizes;
   protected SizeRange[] ivSizes;
   protected int keySize;
   protected int blockSize;
   protected int ivSize;
   private byte[] key;
   private byte[] nonce;

   /**
    * The key length is checked in bits against keySizes, which a subclass must fill before this is
    * called: a 16-byte key is tested as 128, and a null key is reported as 0 bits.
    */
   public void setKey(byte[] key) throws CryptoException {
      if (key == null || !allows(keySizes, key.length * 8)) {
         throw new CryptoException("Key size " + (key == null ? 0 : key.length * 8) + " bits is not supported.");
      }
      this.key = key.clone();
   }

   public byte[] getKey() {
      return key;
   }

   /**
    * Any non-empty nonce length is accepted, because ivSizes is not consulted here.
    */
   public void setNonce(byte[] nonce) throws CryptoException {
      if (nonce == null || nonce.length == 0) {
         throw new CryptoException("The nonce is empty.");
      }
      this.nonce = nonce.clone();
   }

   public byte[] getNonce() {
      return nonce;
   }

   /** The tag size in bytes. */
   public int getMacSize() {
      // A 16-byte (128-bit) tag for every engine that does not override this.
      return 16;
   }

   private static boolean allows(SizeRange[] ranges, int bits) {
      for (SizeRange r : ranges) {
         if (r.contains(bits)) {
            return true;
         }
      }
      return false;
   }

   public abstract void generateKey() throws CryptoException;

   public abstract void generateNonce() throws CryptoException;

   public abstract AeadCipher encrypt(byte[] key, byte[] iv, byte[] adata) throws CryptoException;

   public abstract AeadCipher decrypt(byte[] key, byte[] iv, byte[] adata, byte[] mac) throws CryptoException;
}
