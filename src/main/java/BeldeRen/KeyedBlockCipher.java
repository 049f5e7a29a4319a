/*
 * Block cipher on the base class with fixed sizes of 8 and 8, expanding the key once through
 * AesEngine into the uw table and count nr, then passing each block to AesEngine.encryptBlock with
 * them.
 */
package BeldeRen;

class KeyedBlockCipher extends BlockCipherBase {

  private int[] uw = new int[16];
  private byte[] buf = new byte[16];
  private int nr = 16;

  KeyedBlockCipher(byte[] key, byte[] iv, int ivSize, int macSize, int nonceSize) {
    super(iv, 8, 8, ivSize, macSize, nonceSize);

    nr = AesEngine.expandKey(key, uw, buf);

    initialized = true;
    reset = true;
  }

  @Override
  protected void processBlock() throws Exception {
    AesEngine.encryptBlock(block, uw, buf, nr);
  }
}
