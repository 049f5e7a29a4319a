/*
 * Reports a private key's size in bits by key family: the RSA modulus length, the EC field size or
 * the DSA prime p length, else 0; a 2048-bit RSA key gives 2048.
 */
package BeldeRen;

import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

/** A private key loaded from a store. */
class PrivateKeyHolder extends AsymmetricKey {
   @Override
   public int getKeySize() {
      if (privateKey instanceof RSAKey) {
         return ((RSAKey) privateKey).getModulus().bitLength();
      }
      if (privateKey instanceof ECKey) {
         return ((ECKey) privateKey).getParams().getCurve().getField().getFieldSize();
      }
      return privateKey instanceof DSAKey ? ((DSAKey) privateKey).getParams().getP().bitLength() : 0;
   }
}
