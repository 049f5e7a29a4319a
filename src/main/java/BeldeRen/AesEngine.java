/*
 * Runs CAST-128 blocks from subkeys that the caller holds. expandKey borrows the bcprov key
 * schedule to fill the masking and rotation arrays and picks the round count. encryptBlock or
 * decryptBlock then transform the first 8 bytes of a block in place with those arrays.
 */
package BeldeRen;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST-128 (RFC 2144) over subkeys its caller holds: 16 masking keys, 16 rotation keys and 12 or 16 rounds. The JDK
 * has no CAST-128; bcprov's CAST5Engine gives the key schedule and the S-box round functions (its tables).
 */
class AesEngine extends CAST5Engine {
   /**
    * CORE never gets a key; it exists only to reach the round functions F1, F2 and F3.
    */
   private static final AesEngine CORE = new AesEngine();

   static int expandKey(byte[] key, int[] km, byte[] kr) {
      if (key == null || key.length < 5 || key.length > 16) {
         throw new EngineCheckedException("CAST-128 keys are 5 to 16 bytes.");
      }
      AesEngine schedule = new AesEngine();
      schedule.setKey(key);
      // The schedule's arrays are read from index 1, so subkey n lands at position n-1.
      for (int i = 0; i < 16; i++) {
         km[i] = schedule._Km[i + 1];
         kr[i] = (byte) schedule._Kr[i + 1];
      }
      // Keys up to 10 bytes (80 bits) get 12 rounds, and longer ones get 16.
      return key.length <= 10 ? 12 : 16;
   }

   static void encryptBlock(byte[] block, int[] km, byte[] kr, int rounds) {
      crypt(block, km, kr, rounds, true);
   }

   static void decryptBlock(byte[] block, int[] km, byte[] kr, int rounds) {
      crypt(block, km, kr, rounds, false);
   }

   private static void crypt(byte[] b, int[] km, byte[] kr, int rounds, boolean encrypt) {
      int l = word(b, 0), r = word(b, 4);
      for (int j = 0; j < rounds; j++) {
         // Decryption walks the same subkeys backwards, so with 12 rounds step 0 uses subkey 11;
         // the function cycles F1, F2, F3 by subkey index, and the rotation uses its low five
         // bits.
         int i = encrypt ? j : rounds - 1 - j, s = kr[i] & 0x1F;
         int f = i % 3 == 0 ? CORE.F1(r, km[i], s) : i % 3 == 1 ? CORE.F2(r, km[i], s) : CORE.F3(r, km[i], s);
         int t = r;
         r = l ^ f;
         l = t;
      }
      // Writing the halves swapped undoes the last exchange of the loop.
      put(r, b, 0);
      put(l, b, 4);
   }

   static int word(byte[] b, int off) {
      return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | (b[off + 3] & 0xFF);
   }

   static void put(int v, byte[] b, int off) {
      b[off] = (byte) (v >>> 24);
      b[off + 1] = (byte) (v >>> 16);
      b[off + 2] = (byte) (v >>> 8);
      b[off + 3] = (byte) v;
   }
}
