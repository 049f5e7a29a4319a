package BeldeRen;

import java.math.BigInteger;

/**
 * Blowfish: the key schedule into the P-array and four S-boxes, and the block transform. The initial tables are the
 * hexadecimal digits of pi, computed once with Machin's formula.
 */
final class LzmaTables {
   /**
    * Eighteen P-array words followed by four S-boxes of 256 words each, 1042 words in all.
    */
   private static final int[] PI = piWords(18 + 4 * 256);

   private LzmaTables() {
   }

   /** The first count 32-bit words of the fraction of pi. */
   private static int[] piWords(int count) {
      // Sixty-four guard bits beyond the kept words absorb the rounding of the integer divisions;
      // they are dropped again below.
      int bits = count * 32 + 64;
      BigInteger one = BigInteger.ONE.shiftLeft(bits);
      // Machin's formula pi = 16·arctan(1/5) − 4·arctan(1/239), in fixed point with `bits`
      // fraction bits.
      BigInteger pi = arctan(5, one).shiftLeft(4).subtract(arctan(239, one).shiftLeft(2));
      // Subtracting 3 leaves only the fraction; the shift then drops the guard bits.
      BigInteger fraction = pi.subtract(BigInteger.valueOf(3).shiftLeft(bits)).shiftRight(64);
      int[] words = new int[count];
      for (int i = 0; i < count; i++) {
         // Word 0 is the most significant 32 bits of the fraction; intValue keeps only the low 32
         // bits of each shift.
         words[i] = fraction.shiftRight((count - 1 - i) * 32).intValue();
      }
      return words;
   }

   private static BigInteger arctan(int x, BigInteger one) {
      // Series for arctan(1/x): term runs through one/x^(2k+1) and is divided by 2k+1, alternating
      // in sign, until it reaches zero.
      BigInteger xx = BigInteger.valueOf((long) x * x), term = one.divide(BigInteger.valueOf(x)), sum = term;
      for (int k = 1; term.signum() != 0; k++) {
         term = term.divide(xx);
         BigInteger t = term.divide(BigInteger.valueOf(2L * k + 1));
         sum = k % 2 == 1 ? sum.subtract(t) : sum.add(t);
      }
      return sum;
   }

   static void initTables(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
      if (key == null || key.length < 4 || key.length > 56) {
         throw new EngineCheckedException("Blowfish keys are 4 to 56 bytes.");
      }
      int[][] s = {s0, s1, s2, s3};
      System.arraycopy(PI, 0, p, 0, 18);
      for (int i = 0; i < 4; i++) {
         System.arraycopy(PI, 18 + 256 * i, s[i], 0, 256);
      }
      for (int i = 0, j = 0; i < 18; i++) {
         int d = 0;
         for (int k = 0; k < 4; k++, j++) {
            // Key bytes repeat cyclically over the 72 bytes of the P-array, so even a 4-byte key
            // reaches every P word.
            d = (d << 8) | (key[j % key.length] & 0xFF);
         }
         p[i] ^= d;
      }
      int[] lr = new int[2];
      // lr starts at zero and each encryption feeds on the previous output and on tables already
      // replaced, so the P then S order must not change.
      for (int i = 0; i < 18; i += 2) {
         encrypt(lr, p, s);
         p[i] = lr[0];
         p[i + 1] = lr[1];
      }
      for (int[] box : s) {
         for (int i = 0; i < 256; i += 2) {
            encrypt(lr, p, s);
            box[i] = lr[0];
            box[i + 1] = lr[1];
         }
      }
   }

   /** Encrypts one 8-byte block in place. */
   static void encryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
      int[] lr = {AesEngine.word(block, 0), AesEngine.word(block, 4)};
      encrypt(lr, p, new int[][] {s0, s1, s2, s3});
      AesEngine.put(lr[0], block, 0);
      AesEngine.put(lr[1], block, 4);
   }

   private static void encrypt(int[] lr, int[] p, int[][] s) {
      int l = lr[0], r = lr[1];
      for (int i = 0; i < 16; i++) {
         l ^= p[i];
         // Int addition wraps modulo 2^32, which this round function relies on.
         r ^= ((s[0][l >>> 24] + s[1][(l >>> 16) & 0xFF]) ^ s[2][(l >>> 8) & 0xFF]) + s[3][l & 0xFF];
         int t = l;
         l = r;
         r = t;
      }
      // Writing r before l undoes the last swap of the loop.
      lr[0] = r ^ p[17];
      lr[1] = l ^ p[16];
   }
}
