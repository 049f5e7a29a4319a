package BeldeRen;

/** A block cipher core of an AEAD that can be keyed again. */
abstract class AeadBase extends BlockCipherBase {
   AeadBase(byte[] iv, int blockSize, int outputSize, int counterOffset, int counterSize, int mode) {
      super(iv, blockSize, outputSize, counterOffset, counterSize, mode);
   }

   public abstract void reinit(byte[] key, byte[] iv, byte[] adata, int macSize) throws CryptoException;
}
