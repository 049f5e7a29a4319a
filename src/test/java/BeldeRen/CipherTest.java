package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Arrays;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

class CipherTest {
   static {
      // The JDK has no CAST5 and no ZeroByte or X9.23 padding, so those references come from the
      // Bouncy Castle provider.
      Security.addProvider(new BouncyCastleProvider());
   }

   static final byte[] KEY = hex("000102030405060708090a0b0c0d0e0f"), IV = hex("f0e0d0c0b0a090807060504030201000");
   /**
    * At 37 bytes the text is not a block multiple. Padded CBC output is therefore 48 bytes, and
    * CTS, XTS and zero padding have a partial block to handle.
    */
   static final byte[] TEXT = "Thirty-seven bytes of plain text here".getBytes(StandardCharsets.UTF_8);

   static byte[] hex(String s) {
      return Strings.hexToBytes(s);
   }

   static byte[] jdk(String transformation, int op, byte[] key, byte[] iv, byte[] data) throws Exception {
      String alg = transformation.substring(0, transformation.indexOf('/'));
      // Only CAST5 is taken from Bouncy Castle; every other reference uses the default providers.
      Cipher c = alg.equals("CAST5") ? Cipher.getInstance(transformation, "BC") : Cipher.getInstance(transformation);
      SecretKeySpec k = new SecretKeySpec(key, alg);
      if (transformation.contains("/ECB/")) {
         c.init(op, k);
      } else {
         // GCM takes a 128-bit tag length. ECB gets no IV, and all other modes take the IV as is.
         c.init(op, k, transformation.contains("GCM") ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
      }
      return c.doFinal(data);
   }

   static CipherWrapper wrapper(String mode, String padding) {
      CipherWrapper w = new CipherWrapper();
      w.setKey(KEY);
      w.setIv(IV);
      w.setModeByName(mode);
      w.setPaddingByName(padding);
      return w;
   }

   @Test
   void everyModeMatchesTheJdkBothWays() throws Exception {
      String[][] modes = {{"CBC", "CBC/PKCS5Padding"}, {"ECB", "ECB/PKCS5Padding"}, {"OFB", "OFB/NoPadding"},
            {"CFB", "CFB/NoPadding"}, {"CTS", "CTS/NoPadding"}, {"8OFB", "OFB8/NoPadding"}, {"GCM", "GCM/NoPadding"},
            {"8CFB", "CFB8/NoPadding"}, {"CTR", "CTR/NoPadding"}};
      for (String[] m : modes) {
         // GCM needs a 12-byte nonce here, so only the first 12 IV bytes are used.
         byte[] iv = m[0].equals("GCM") ? Arrays.copyOf(IV, 12) : IV;
         // Stream modes and CTS must ignore the PKCS7 setting, since their references use
         // NoPadding.
         CipherWrapper w = wrapper(m[0], "PKCS7");
         w.setIv(iv);
         byte[] expected = jdk("AES/" + m[1], Cipher.ENCRYPT_MODE, KEY, iv, TEXT);
         assertArrayEquals(expected, w.encrypt(TEXT, true), m[0]);
         assertArrayEquals(TEXT, w.decrypt(expected, true), m[0]);
      }
   }

   @Test
   void ctsWithWholeBlocksAndPartsGivenInPieces() throws Exception {
      byte[] text = Arrays.copyOf(TEXT, 32);
      CipherWrapper w = wrapper("CTS", "NONE");
      assertArrayEquals(jdk("AES/CTS/NoPadding", Cipher.ENCRYPT_MODE, KEY, IV, text), w.encrypt(text, true));
      // A non-final CTS piece of 10 bytes yields no output yet. Output is held back until the last
      // two blocks are known.
      assertEquals(0, w.encrypt(Arrays.copyOf(TEXT, 10), false).length);
      byte[] out = w.encrypt(Arrays.copyOfRange(TEXT, 10, TEXT.length), true);
      // The two pieces, 10 and 27 bytes, must give the same ciphertext as one 37-byte call.
      assertArrayEquals(jdk("AES/CTS/NoPadding", Cipher.ENCRYPT_MODE, KEY, IV, TEXT), out);
      assertArrayEquals(out, w.getOutput());
   }

   @Test
   void everyPaddingMatchesItsReference() throws Exception {
      String[][] paddings = {{"PKCS7", "PKCS5Padding"}, {"ZEROS", "ZeroBytePadding"}, {"ANSIX923", "X923Padding"},
            {"ISO10126", "ISO10126Padding"}};
      for (String[] p : paddings) {
         CipherWrapper w = wrapper("CBC", p[0]);
         Cipher ref = Cipher.getInstance("AES/CBC/" + p[1], "BC");
         ref.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
         byte[] sealed = w.encrypt(TEXT, true);
         // 37 bytes pad to 48 for every padding.
         assertEquals(48, sealed.length, p[0]);
         assertArrayEquals(TEXT, ref.doFinal(sealed), p[0]);
         if (!p[0].equals("ANSIX923")) { // bcprov fills X9.23 padding with random bytes, .NET's ANSIX923 with zeros
            ref.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            assertArrayEquals(TEXT, w.decrypt(ref.doFinal(TEXT), true), p[0]);
         }
      }
      byte[] whole = Arrays.copyOf(TEXT, 32);
      assertArrayEquals(jdk("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, KEY, IV, whole), wrapper("CBC", "NONE").encrypt(whole, true));
      // On a whole 32 bytes, zero padding adds nothing, so it matches NoPadding.
      assertArrayEquals(jdk("AES/CBC/NoPadding", Cipher.ENCRYPT_MODE, KEY, IV, whole), wrapper("CBC", "ZEROS").encrypt(whole, true));
   }

   @Test
   void xtsMatchesTheIeee1619VectorAndStealsCiphertext() {
      CipherWrapper w = new CipherWrapper();
      // A 32-byte key here means two 16-byte AES keys. The IV is the tweak.
      w.setKey(new byte[32]);
      w.setIv(new byte[16]);
      w.setModeByName("XTS");
      // This checks the all-zero key, tweak and data against the published XTS test vector.
      assertArrayEquals(hex("917cf69ebd68b2ec9b9fe9a3eadda692cd43d2f59598ed858c02c2652fbf922e"), w.encrypt(new byte[32], true));
      w.setKey(Arrays.copyOf(KEY, 32));
      w.setIv(IV);
      byte[] sealed = w.encrypt(TEXT, true);
      // Ciphertext stealing keeps the 37-byte length; no padding is added.
      assertEquals(TEXT.length, sealed.length);
      assertArrayEquals(TEXT, w.decrypt(sealed, true));
      assertFalse(Arrays.equals(Arrays.copyOf(TEXT, 32), Arrays.copyOf(w.encrypt(Arrays.copyOf(TEXT, 33), true), 32)));
   }

   @Test
   void stringsFilesAndHex() throws Exception {
      CipherWrapper w = wrapper("CBC", "PKCS7");
      String sealed = w.processString("secret text");
      assertArrayEquals(jdk("AES/CBC/PKCS5Padding", Cipher.ENCRYPT_MODE, KEY, IV, "secret text".getBytes()),
            java.util.Base64.getDecoder().decode(sealed));
      w.setInputString("from the input");
      // A null input means the string set by setInputString is encrypted.
      byte[] out = w.encrypt(null, true);
      // processString returns Base64, but decrypt returns the raw bytes.
      assertEquals("from the input", new String(w.decrypt(out, true), StandardCharsets.UTF_8));
   }

   @Test
   void saltDoesNotReplaceTheInput() {
      CipherWrapper w = wrapper("CBC", "PKCS7");
      w.setInputString("the real input");
      w.setSalt("some salt".getBytes());
      byte[] out = w.encrypt(null, true);
      assertEquals("the real input", new String(w.decrypt(out, true), StandardCharsets.UTF_8));
   }

   @Test
   void cast128AndBlowfishCoresMatchTheirReferences() throws Exception {
      byte[] iv = Arrays.copyOf(IV, 8);
      String[][] cast = {{"0", "CBC/PKCS5Padding"}, {"1", "ECB/PKCS5Padding"}, {"3", "CFB/NoPadding"}, {"8", "CTR/NoPadding"}};
      for (String[] m : cast) {
         // The third argument chooses the cipher core: 1 is checked against CAST5 and 2 against
         // Blowfish. Both have 8-byte blocks, hence the 8-byte IV.
         BasePair p = new BasePair(null, null, 1);
         p.setKey(KEY);
         p.setIv(iv);
         // Mode numbers as paired in the tables: 0 CBC, 1 ECB, 2 OFB, 3 CFB, 7 CFB8, 8 CTR.
         p.setMode(Integer.parseInt(m[0]));
         byte[] expected = jdk("CAST5/" + m[1], Cipher.ENCRYPT_MODE, KEY, iv, TEXT);
         assertArrayEquals(expected, p.encrypt(TEXT, true), m[1]);
         assertArrayEquals(TEXT, p.decrypt(expected, true), m[1]);
      }
      byte[] shortKey = Arrays.copyOf(KEY, 10);
      byte[] block = Arrays.copyOf(TEXT, 8);
      // The 10-byte key checks a key shorter than 16 bytes against CAST5 ECB on a single block.
      AesBlockCipher c = new AesBlockCipher(shortKey, iv, 0, 8, 0);
      assertArrayEquals(jdk("CAST5/ECB/NoPadding", Cipher.ENCRYPT_MODE, shortKey, null, block), c.cryptBlock(block));
      for (String m : new String[] {"2:OFB", "3:CFB", "7:CFB8", "8:CTR"}) {
         BasePair p = new BasePair(null, null, 2);
         p.setKey(KEY);
         p.setIv(iv);
         p.setMode(Integer.parseInt(m.substring(0, 1)));
         byte[] expected = jdk("Blowfish/" + m.substring(2) + "/NoPadding", Cipher.ENCRYPT_MODE, KEY, iv, TEXT);
         assertArrayEquals(expected, p.encrypt(TEXT, true), m);
         assertArrayEquals(TEXT, p.decrypt(expected, true), m);
      }
   }

   @Test
   void gcmSealsOpensAndRefusesAWrongTag() throws Exception {
      byte[] iv = Arrays.copyOf(IV, 12), aad = "header".getBytes();
      AesGcmEngine engine = new AesGcmEngine();
      AeadCipher seal = engine.encrypt(KEY, iv, aad);
      // process returns only the ciphertext. The 16-byte tag is kept apart and read with getMac.
      byte[] sealed = seal.process(TEXT, 0, TEXT.length);
      Cipher ref = Cipher.getInstance("AES/GCM/NoPadding");
      ref.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
      ref.updateAAD(aad);
      byte[] expected = ref.doFinal(TEXT);
      assertArrayEquals(Arrays.copyOf(expected, TEXT.length), sealed);
      assertArrayEquals(Arrays.copyOfRange(expected, TEXT.length, expected.length), seal.getMac());
      assertArrayEquals(TEXT, engine.decrypt(KEY, iv, aad, seal.getMac()).process(sealed, 0, sealed.length));
      byte[] bad = seal.getMac().clone();
      bad[0] ^= 1;
      assertThrows(AEADBadTagException.class, () -> engine.decrypt(KEY, iv, aad, bad).process(sealed, 0, sealed.length));
      // Decryption may start without a tag and get it by setTag before processing. An encrypting
      // cipher refuses setTag.
      AeadCipher open = engine.decrypt(KEY, iv, aad, null);
      open.setTag(seal.getMac());
      assertArrayEquals(TEXT, open.process(sealed, 0, sealed.length));
      assertThrows(EngineCheckedException.class, () -> seal.setTag(bad));
   }

   @Test
   void gcmKeysAreTheDeclaredSize() throws Exception {
      AesGcmEngine engine = new AesGcmEngine();
      engine.generateKey();
      engine.generateNonce();
      assertEquals(16, engine.getKey().length);
      assertEquals(12, engine.getNonce().length);
      // A 5-byte key is not a valid AES key size and is refused.
      assertThrows(CryptoException.class, () -> engine.setKey(new byte[5]));
   }

   @Test
   void errorsAreReported() {
      CipherWrapper w = wrapper("CBC", "PKCS7");
      assertThrows(EngineException.class, () -> w.setModeByName("XYZ"));
      assertThrows(EngineException.class, () -> w.setPaddingByName(null));
      // Thirty-two zero bytes decrypt to invalid PKCS7 padding.
      assertThrows(EngineException.class, () -> w.decrypt(new byte[32], true));
      // With no padding, 37 bytes are not a block multiple.
      assertThrows(EngineException.class, () -> wrapper("CBC", "NONE").encrypt(TEXT, true));
      CipherWrapper badIv = wrapper("CBC", "PKCS7");
      badIv.setIv(new byte[3]);
      assertThrows(EngineException.class, () -> badIv.encrypt(TEXT, true));
      CipherWrapper badKey = wrapper("CBC", "PKCS7");
      badKey.setKey(new byte[7]);
      assertThrows(EngineException.class, () -> badKey.encrypt(TEXT, true));
      BasePair blowfish = new BasePair(null, null, 2);
      blowfish.setKey(KEY);
      // The Blowfish pair throws the checked exception type, not EngineException.
      assertThrows(EngineCheckedException.class, () -> blowfish.decrypt(new byte[8], true));
   }
}
