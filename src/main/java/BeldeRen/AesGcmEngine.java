/*
 * Configures an authenticated cipher with 128-bit keys and creates per-message Encryptor and
 * Decryptor objects, each wrapping its own GcmCore. The counter, inverted flag and padding
 * settings live on the engine and are copied into a cipher only when encrypt or decrypt creates
 * it, so later setter calls leave existing ciphers untouched. Both cipher kinds call init on their
 * core first and only then apply the inverted flag and padding.
 */
package BeldeRen;

public class AesGcmEngine extends AeadEngineBase {

  private long iv3 = 0x00000000;
  private boolean useIpsec = false;
  private int pow2 = 0;

  public AesGcmEngine() throws CryptoException {
    keySizes = new SizeRange[] {
      new SizeRange(128, 128, 0),
    };
    blockSizes = new SizeRange[] {
      new SizeRange(256, 256, 0),
    };
    ivSizes = new SizeRange[] {
      new SizeRange(128, 128, 64),
    };

    keySize = 128;
    blockSize = 128;
    ivSize = 128;
    useIpsec = false;

    // Overrides the field's initial 0, so a fresh engine starts its counter at 128 until
    // setInitialCounter is called again.
    setInitialCounter(128);
  }

  @Override
  public void generateKey() throws CryptoException {
    // keySize is 128 bits here, so this requests 16 random bytes.
    setKey(RandomBytes.generate(keySize/8));
  }

  @Override
  public void generateNonce() throws CryptoException {
    // The nonce is always 12 random bytes, independent of ivSize.
    setNonce(RandomBytes.generate(12));
  }

  public void setPadding(int zeros) {
    this.pow2 = zeros;
  }

  public void setInitialCounter(long counter) {
    iv3   = counter;
  }

  public void setInverted(boolean invert) {
    useIpsec = invert;
  }

  @Override
  public AeadCipher encrypt(byte[] key, byte[] iv, byte[] adata) throws CryptoException {
    // Unlike decrypt, the tag length comes from getMacSize() rather than a fixed 16.
    return new Encryptor(key, iv, adata, getMacSize(), iv3, useIpsec, pow2);
  }

  @Override
  public AeadCipher decrypt(byte[] key, byte[] iv, byte[] adata, byte[] mac) throws CryptoException {
    return new Decryptor(key, iv, adata, mac, iv3, useIpsec, pow2);
  }

  //Encryptor
  class Encryptor extends BlockCipherBase implements AeadCipher {

    private GcmCore encryptor = new GcmCore();

    @Override
    protected void processBlock() throws Exception {
      block = encryptor.encryptBlock(block);
    }

    Encryptor(byte[] key, byte[] iv, byte[] adata, int macSize,
              long iv3, boolean useIpsec, int pow2) throws CryptoException {
      super(iv, 16, 16, 1, 1, 16);
      initialized = true;
      reset = true;
      tagRequired = true;

      encryptor.init(key, iv, adata, null, macSize, iv3, true);
      encryptor.setInverted(useIpsec);
      encryptor.setPadding(pow2);
    }

    @Override
    public byte[] process(byte[] input, int offset, int length) throws Exception {
      return encryptor.process(input, offset, length);
    }

    @Override
    public byte[] getMac() {
      return encryptor.getMac();
    }

    @Override
    public void setTag(byte[] tag) {
      // An encryptor produces its tag through getMac, so supplying one is rejected by throwing.
      throw new EngineCheckedException("Encrypt cannot set tag.");
    }
  }

  //Decryptor
  class Decryptor extends AeadBase implements AeadCipher {

    private GcmCore decryptor = new GcmCore();

    @Override
    protected void processBlock() throws Exception {
      block = decryptor.decryptBlock(block);
    }

    Decryptor(byte[] key, byte[] iv, byte[] adata, byte[] mac,
              long iv3, boolean useIpsec, int pow2) throws CryptoException {
      super(iv, 16, 16, 1, 1, 16);

      initialized = true;
      reset = true;
      tagRequired = true;

      // The expected MAC is handed to the core up front with a fixed 16-byte tag length, and false
      // goes in the last position where the encryptor passes true.
      decryptor.init(key, iv, adata, mac, 16, iv3, false);
      decryptor.setInverted(useIpsec);
      decryptor.setPadding(pow2);
    }

    @Override
    public void reinit(byte[] key, byte[] iv, byte[] adata, int size) throws CryptoException {
      // Resets the existing core with new key material instead of building a new Decryptor; the
      // counter, inverted and padding settings applied in the constructor are not passed again
      // here.
      decryptor.reinit(key, iv, adata, size);
    }

    @Override
    public byte[] process(byte[] input, int offset, int length) throws Exception {
      return decryptor.process(input, offset, length);
    }

    @Override
    public byte[] getMac() {
      return decryptor.getMac();
    }

    @Override
    public void setTag(byte[] tag) {
      decryptor.setTag(tag);
    }
  }
}
