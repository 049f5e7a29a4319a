/*
 * Turns a PEM text into a private key: it strips the armour lines, Base64-decodes the DER, reads
 * the key's algorithm identifier to pick a key factory algorithm, and stores the generated key on
 * the holder.
 */
package BeldeRen;

import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

/** Loads PEM keys into key holders. */
final class KeyLoader {
   private static final Map<String, String> ALGORITHMS = Map.of("1.2.840.113549.1.1.1", "RSA", "1.2.840.113549.1.1.10",
         "RSASSA-PSS", "1.2.840.10045.2.1", "EC", "1.2.840.10040.4.1", "DSA", "1.3.101.112", "Ed25519", "1.3.101.113", "Ed448");

   private KeyLoader() {
   }

   /** A PKCS#8 "PRIVATE KEY" PEM. */
   static void loadPrivateKey(PrivateKeyHolder holder, String pem) {
      // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
      // the PEM body decodes without further cleanup.
      byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
      PrivateKeyInfo info = new PrivateKeyInfo();
      info.decode(der);
      String algorithm = ALGORITHMS.get(info.algorithm.algorithm);
      if (algorithm == null) {
         // An identifier missing from ALGORITHMS and any key factory failure both end in code 280.
         throw new EngineCheckedException(280, "Unsupported private key algorithm " + info.algorithm.algorithm + ".");
      }
      try {
         holder.privateKey = holder.getKeyFactory(algorithm, null).generatePrivate(new PKCS8EncodedKeySpec(der));
      } catch (Exception e) {
         throw new EngineCheckedException(280, "Could not read the private key: " + e.getMessage());
      }
   }
}
