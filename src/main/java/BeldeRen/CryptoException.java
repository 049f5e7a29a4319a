package BeldeRen;

/** A checked error of the AEAD engines: bad key, nonce or parameters. */
public class CryptoException extends Exception {
   public CryptoException(String message) {
      super(message);
   }
}
