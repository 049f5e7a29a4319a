/*
 * Offers one-shot HMAC and PBKDF2 helpers and a stateful AES-CCM cipher built on plain AES. The
 * cipher is set up by init, which checks the names and copies the key, then optionally by
 * setAeadParameters. doFinal then seals or opens one whole message: it XORs the text with AES of
 * counter blocks 1, 2 and so on, and masks a CBC-MAC of the plaintext with AES of counter block 0.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC and PBKDF2 over raw password bytes (the JDK's PBKDF2 takes chars), and AES-CCM (RFC 3610), which the JDK lacks,
 * written over its AES. Names: "HMACSHA512", "HMACSHA3_512"; cipher "aes-ccm" with mode 2 (CCM) and padding 1 (none).
 */
class CryptoEngine {
   static final int MODE_CCM = 2, PADDING_NONE = 1;
   private byte[] key;
   private byte[] nonce;
   private byte[] aad = new byte[0];
   private int macSize = 16;
   private boolean decrypting;

   static byte[] hmac(String algorithm, byte[] key, byte[] data) throws GeneralSecurityException {
      // HMACSHA3_512 becomes HMACSHA3-512 for the JCA lookup; SecretKeySpec rejects an empty key.
      Mac mac = Mac.getInstance(algorithm.replace('_', '-'));
      mac.init(new SecretKeySpec(key, "RAW"));
      return mac.doFinal(data);
   }

   static byte[] deriveKey(String prf, byte[] password, byte[] salt, int iterations, int keyLength)
         throws GeneralSecurityException {
      if (iterations < 1 || keyLength < 1) {
         throw new GeneralSecurityException("PBKDF2 needs a positive iteration count and key length.");
      }
      Mac mac = Mac.getInstance(prf.replace('_', '-'));
      mac.init(new SecretKeySpec(password, "RAW"));
      byte[] out = new byte[keyLength];
      // Each block starts with U1 = HMAC(salt followed by the big-endian block index); each
      // further Ui = HMAC(Ui-1) is XOR-ed into T. Blocks are appended until keyLength bytes are
      // filled, with the last one truncated, so 100 bytes with HMAC-SHA512 take 64 + 36 bytes.
      for (int block = 1, off = 0; off < keyLength; block++) {
         mac.update(salt);
         byte[] u = mac.doFinal(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
         byte[] t = u.clone();
         for (int i = 1; i < iterations; i++) {
            u = mac.doFinal(u);
            for (int j = 0; j < t.length; j++) {
               t[j] ^= u[j];
            }
         }
         int n = Math.min(t.length, keyLength - off);
         System.arraycopy(t, 0, out, off, n);
         off += n;
      }
      return out;
   }

   void init(String algorithm, byte[] key, byte[] iv, boolean forDecryption, int mode, int padding)
         throws GeneralSecurityException {
      if (!"aes-ccm".equalsIgnoreCase(algorithm) || mode != MODE_CCM || padding != PADDING_NONE) {
         throw new GeneralSecurityException("Unsupported cipher " + algorithm + "/" + mode + "/" + padding + ".");
      }
      this.key = key.clone();
      // The key is copied, but the nonce array is held by reference, as it is in
      // setAeadParameters.
      this.nonce = iv;
      this.decrypting = forDecryption;
   }

   void setAeadParameters(byte[] nonce, int macSize, byte[] aad) {
      this.nonce = nonce;
      this.macSize = macSize;
      this.aad = aad == null ? new byte[0] : aad;
   }

   /** The whole message: sealed text and tag, or the opened text (a wrong tag is refused). */
   byte[] doFinal(byte[] data, int offset, int length, boolean last) throws GeneralSecurityException {
      // q is the byte width of the length field, 15 minus the nonce length: a 13-byte nonce leaves
      // 2 bytes, a 7-byte nonce leaves 8.
      int n = nonce == null ? 0 : nonce.length, q = 15 - n;
      if (!last || n < 7 || n > 13 || macSize < 4 || macSize > 16 || macSize % 2 != 0) {
         throw new GeneralSecurityException("AES-CCM: bad parameters (one whole message, nonce 7-13, tag 4-16).");
      }
      int textLength = decrypting ? length - macSize : length;
      if (textLength < 0) {
         throw new AEADBadTagException("AES-CCM: the data is shorter than its tag.");
      }
      Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
      aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
      byte[] counter = new byte[16];
      // The counter block is the flag byte q - 1 followed by the nonce; its last q bytes hold the
      // counter, which count rewrites in place.
      counter[0] = (byte) (q - 1);
      System.arraycopy(nonce, 0, counter, 1, n);
      byte[] text = new byte[textLength];
      for (int i = 0; i < textLength; i += 16) {
         // Text block k uses counter k + 1, because counter 0 is kept for masking the tag.
         byte[] s = aes.doFinal(count(counter, q, i / 16 + 1));
         for (int j = 0; j < 16 && i + j < textLength; j++) {
            text[i + j] = (byte) (data[offset + i + j] ^ s[j]);
         }
      }
      // The MAC always covers the plaintext: the decrypted text when opening, the input itself
      // when sealing.
      byte[] tag = cbcMac(decrypting ? text : Arrays.copyOfRange(data, offset, offset + length), q);
      byte[] s0 = aes.doFinal(count(counter, q, 0));
      for (int j = 0; j < macSize; j++) {
         tag[j] ^= s0[j];
      }
      tag = Arrays.copyOf(tag, macSize);
      if (decrypting) {
         if (!MessageDigest.isEqual(tag, Arrays.copyOfRange(data, offset + textLength, offset + length))) {
            throw new AEADBadTagException("AES-CCM: the tag does not match.");
         }
         return text;
      }
      byte[] out = Arrays.copyOf(text, textLength + macSize);
      System.arraycopy(tag, 0, out, textLength, macSize);
      return out;
   }

   /** Sets the q-byte counter field at the end of the counter block to i. */
   private static byte[] count(byte[] counter, int q, int i) {
      // Only the low four bytes of the field are written, which is all an int fills; any higher
      // bytes keep the zeros of the fresh counter array.
      for (int k = 0; k < Math.min(q, 4); k++) {
         counter[15 - k] = (byte) (i >>> (8 * k));
      }
      return counter;
   }

   /** CBC-MAC of B0, the encoded associated data and the text, each zero-padded to whole blocks. */
   private byte[] cbcMac(byte[] text, int q) throws GeneralSecurityException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      // The B0 flags byte puts the associated-data mark in bit 6, (macSize - 2) / 2 in bits 3-5
      // and q - 1 in bits 0-2. Example: a 16-byte tag, a 13-byte nonce and aad give 0x40 | 0x38 |
      // 0x01 = 0x79.
      b.write((aad.length > 0 ? 0x40 : 0) | ((macSize - 2) / 2) << 3 | (q - 1));
      b.writeBytes(nonce);
      for (int k = q - 1; k >= 0; k--) {
         b.write(k < 4 ? text.length >>> (8 * k) : 0);
      }
      if (aad.length > 0) {
         // Lengths below 0xFF00 take two bytes; longer ones take the 0xFF 0xFE marker followed by
         // four bytes.
         if (aad.length < 0xFF00) {
            b.write(aad.length >>> 8);
            b.write(aad.length);
         } else {
            b.writeBytes(new byte[] {(byte) 0xFF, (byte) 0xFE, (byte) (aad.length >>> 24), (byte) (aad.length >>> 16),
                  (byte) (aad.length >>> 8), (byte) aad.length});
         }
         b.writeBytes(aad);
         b.writeBytes(new byte[(16 - b.size() % 16) % 16]);
      }
      b.writeBytes(text);
      // Pads with zeros to a 16-byte boundary; when the size is already a multiple of 16, the
      // expression adds 0, not 16.
      b.writeBytes(new byte[(16 - b.size() % 16) % 16]);
      Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
      cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
      byte[] all = cbc.doFinal(b.toByteArray());
      return Arrays.copyOfRange(all, all.length - 16, all.length);
   }
}
