/*
 * Wraps the JDK's AES/GCM/NoPadding cipher. init records the direction and any expected tag, then
 * reinit creates the cipher and initialises it with the key, the IV, the tag length and optional
 * additional data. process finishes the operation. Sealing splits the JDK output into ciphertext
 * and a tag kept for getMac. Opening feeds the stored tag after the input so that doFinal verifies
 * it. The inverted layout and any padding are refused.
 */
package BeldeRen;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM over the JDK's AES/GCM/NoPadding. One operation per key and IV: process seals (the tag is then getMac) or
 * opens with the tag given to init or setTag, refusing a wrong one. The JDK derives the counter from the IV.
 */
class GcmCore {
   private Cipher cipher;
   private boolean encrypting;
   private byte[] tag;
   private byte[] mac;
   private int macSize;

   /**
    * macSize is the tag length in bytes; a given mac is copied, so later changes by the caller do
    * not alter the expected tag.
    */
   void init(byte[] key, byte[] iv, byte[] aad, byte[] mac, int macSize, long counter, boolean encrypt)
         throws CryptoException {
      this.encrypting = encrypt;
      this.tag = mac == null ? null : mac.clone();
      reinit(key, iv, aad, macSize);
   }

   void reinit(byte[] key, byte[] iv, byte[] aad, int macSize) throws CryptoException {
      try {
         cipher = Cipher.getInstance("AES/GCM/NoPadding");
         cipher.init(encrypting ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
               new GCMParameterSpec(macSize * 8, iv));
         if (aad != null && aad.length > 0) {
            cipher.updateAAD(aad);
         }
         this.macSize = macSize;
      } catch (GeneralSecurityException | IllegalArgumentException e) {
         throw new CryptoException("AES-GCM: " + e.getMessage());
      }
   }

   void setInverted(boolean inverted) throws CryptoException {
      if (inverted) {
         throw new CryptoException("AES-GCM: the inverted (IPsec) layout is not supported.");
      }
   }

   void setPadding(int padding) throws CryptoException {
      if (padding != 0) {
         throw new CryptoException("AES-GCM takes no padding.");
      }
   }

   byte[] process(byte[] input, int offset, int length) throws Exception {
      if (encrypting) {
         byte[] out = cipher.doFinal(input, offset, length);
         // The JDK appends the tag to the ciphertext. For example, 20 plaintext bytes with a
         // 16-byte tag give 36 bytes: the last 16 become mac and the first 20 are returned.
         mac = Arrays.copyOfRange(out, out.length - macSize, out.length);
         return Arrays.copyOf(out, out.length - macSize);
      }
      if (tag == null) {
         throw new CryptoException("AES-GCM: the tag must be set before decrypting.");
      }
      byte[] head = cipher.update(input, offset, length);
      // doFinal receives the tag as the end of the ciphertext-plus-tag input; a wrong tag makes it
      // throw, so no plaintext is returned.
      byte[] tail = cipher.doFinal(tag);
      mac = tag;
      // When update yields nothing, the whole plaintext comes from doFinal.
      if (head == null || head.length == 0) {
         return tail;
      }
      byte[] out = Arrays.copyOf(head, head.length + tail.length);
      System.arraycopy(tail, 0, out, head.length, tail.length);
      return out;
   }

   byte[] encryptBlock(byte[] block) throws Exception {
      return process(block, 0, block.length);
   }

   byte[] decryptBlock(byte[] block) throws Exception {
      return process(block, 0, block.length);
   }

   byte[] getMac() {
      return mac;
   }

   void setTag(byte[] tag) {
      // Copies the tag; a null tag throws a NullPointerException.
      this.tag = tag.clone();
   }
}
