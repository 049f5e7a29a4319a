/*
 * Returns a new array of the asked length filled from one shared SecureRandom; a negative count
 * throws NegativeArraySizeException.
 */
package BeldeRen;

import java.security.SecureRandom;

/** Random bytes for keys and nonces. */
final class RandomBytes {
   private static final SecureRandom RANDOM = new SecureRandom();

   private RandomBytes() {
   }

   static byte[] generate(int count) {
      byte[] out = new byte[count];
      RANDOM.nextBytes(out);
      return out;
   }
}
