/*
 * Holds a key pair as JCA keys together with a type code; each subclass reports its key size.
 */
package BeldeRen;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/** A key pair as JCA keys. */
abstract class AsymmetricKey {
   public int keyType;
   public PublicKey publicKey;
   public PrivateKey privateKey;

   protected KeyFactory getKeyFactory(String algorithm, String provider) throws GeneralSecurityException {
      // A blank provider uses the first registered provider for the algorithm, while a named
      // provider must be installed.
      return Strings.isBlank(provider) ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
   }

   public abstract int getKeySize();
}
