/*
 * Encrypts and decrypts bytes with a symmetric block cipher picked by algorithm number, in one of
 * ten modes, with optional ECB and CBC padding, hex or base64 text, and file input and output.
 * Callers set options through the setters and then call encrypt or decrypt. Each call appends its
 * bytes to a shared pending buffer, and only the call marked last, or finish, runs the whole
 * buffer. run takes a key from cipherKey, builds a fresh core and hands off to block, CTS,
 * keystream, GCM or XTS processing. complete then hex-encodes the result, writes the output file
 * and notifies the listener.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric cipher engine of CipherWrapper. Algorithm 0 is AES (the JDK's AES as the block core), 1 CAST-128
 * (AesBlockCipher both ways, KeyedBlockCipher for the modes that only encrypt), 2 Blowfish (LzmaDecoder, forward only).
 * Modes: CBC 0, ECB 1, OFB 2, CFB 3, CTS 4 (CBC-CS3), 8OFB 5, GCM 6 (AES), 8CFB 7, CTR 8, XTS 9 (AES); paddings of
 * ECB and CBC: PKCS7 0, ZEROS 1, NONE 2, ANSIX923 3, ISO10126 4. Input given in parts is held until the last part.
 */
public class BasePair {
   public boolean initializing;
   private final Object callback;
   private final int algorithm;
   /**
    * lastEncrypt holds the direction of the most recent take, and complete runs the whole buffer
    * in that direction. It starts true, so finish before any part runs an encryption.
    */
   private boolean overwrite, useHex, autoReset, lastEncrypt = true;
   private int mode, padding;
   private String inputFile = "", outputFile = "", keyPassword = "";
   /**
    * The setters turn null into an empty array, so these fields are never null; they keep the
    * caller's array itself, not a copy.
    */
   private byte[] iv = new byte[0], key = new byte[0], salt = new byte[0], inputData = new byte[0], output = new byte[0];
   /**
    * Holds every part given to encrypt or decrypt until the last part arrives; complete empties
    * it.
    */
   private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

   /** The callback hears progress (a CipherListener); the owner is the component the engine works for. */
   public BasePair(Object callback, Object owner, int algorithm) {
      this.callback = callback;
      this.algorithm = algorithm;
   }

   public void setOverwrite(boolean value) {
      overwrite = value;
   }

   public void setMode(int value) throws EngineCheckedException {
      // Mode numbers 0 to 9 follow the list in the class comment; any other value fails with code
      // 102 and leaves the mode unchanged.
      if (value < 0 || value > 9) {
         throw new EngineCheckedException(102, "Invalid cipher mode " + value + ".");
      }
      mode = value;
   }

   public void setPadding(int value) throws EngineCheckedException {
      if (value < 0 || value > 4) {
         throw new EngineCheckedException(102, "Invalid padding " + value + ".");
      }
      padding = value;
   }

   public void setInputFile(String value) {
      inputFile = value == null ? "" : value;
   }

   public void setOutputFile(String value) {
      outputFile = value == null ? "" : value;
   }

   public void setIv(byte[] value) {
      iv = value == null ? new byte[0] : value;
   }

   public void setKey(byte[] value) {
      key = value == null ? new byte[0] : value;
   }

   public void setSalt(byte[] value) {
      salt = value == null ? new byte[0] : value;
   }

   public void setKeyPassword(String value) {
      keyPassword = value == null ? "" : value;
   }

   public void setInputData(byte[] value) {
      inputData = value == null ? new byte[0] : value;
   }

   public void setUseHex(boolean value) {
      useHex = value;
   }

   public void setAutoReset(boolean value) {
      autoReset = value;
   }

   public String getCharset() {
      return "UTF-8";
   }

   public byte[] getOutput() {
      return output;
   }

   /** Encrypts the text; the result is hex with UseHex, else base64. */
   public String processString(String value) throws EngineCheckedException {
      // Any parts still pending are encrypted together with this text. With UseHex, complete has
      // already turned the result into ASCII hex bytes, so only base64 is encoded here.
      byte[] out = encrypt(Strings.toBytes(value, getCharset()), true);
      return useHex ? new String(out, StandardCharsets.US_ASCII) : Base64.getEncoder().encodeToString(out);
   }

   /**
    * Clears the pending parts, the in-memory input and the last output; settings, keys and file
    * names stay.
    */
   public void reset() {
      pending.reset();
      inputData = new byte[0];
      output = new byte[0];
   }

   /** Encrypts data (null: the input data or input file); returns the result with the last part, else nothing yet. */
   public byte[] encrypt(byte[] data, boolean last) throws EngineCheckedException {
      return take(data, last, true);
   }

   public byte[] decrypt(byte[] data, boolean last) throws EngineCheckedException {
      return take(data, last, false);
   }

   /** Ends the operation whose parts were given without the last one. */
   public void finish() throws EngineCheckedException {
      complete();
   }

   private byte[] take(byte[] data, boolean last, boolean encrypt) {
      if (data == null) {
         // A null part stands for the whole input: the input file when one is set, otherwise the
         // input data bytes.
         data = inputFile.isEmpty() ? inputData : read(inputFile);
      }
      if (!encrypt && useHex) {
         // Hex input for decryption is trimmed and decoded part by part, before it is buffered.
         data = Strings.hexToBytes(new String(data, StandardCharsets.US_ASCII).trim());
      }
      pending.writeBytes(data);
      // Each part overwrites the direction, so the last part's direction applies to everything
      // buffered.
      lastEncrypt = encrypt;
      // Non-last parts return an empty array; only the last part or finish returns the result.
      return last ? complete() : new byte[0];
   }

   private byte[] complete() {
      byte[] in = pending.toByteArray();
      // The buffer is emptied before the run, so parts are not kept after a run that fails.
      pending.reset();
      byte[] out = run(in, lastEncrypt);
      // Only encryption output becomes hex; decryption output stays raw bytes.
      if (lastEncrypt && useHex) {
         out = Strings.bytesToHex(out).getBytes(StandardCharsets.US_ASCII);
      }
      // output is set before the file write, so getOutput holds the result even when writing the
      // file fails.
      output = out;
      if (!outputFile.isEmpty()) {
         File file = new File(outputFile);
         // An existing output file is refused with code 103 unless Overwrite is set.
         if (file.exists() && !overwrite) {
            throw new EngineCheckedException(103, "The output file '" + outputFile + "' exists.");
         }
         try {
            Files.write(file.toPath(), out);
         } catch (IOException e) {
            throw new EngineCheckedException(e);
         }
      }
      if (callback instanceof CipherListener) {
         ((CipherListener) callback).onProgress(in.length, 100);
      }
      if (autoReset) {
         // AutoReset clears only the in-memory input; the output stays readable.
         inputData = new byte[0];
      }
      return out;
   }

   private static byte[] read(String file) {
      try {
         return Files.readAllBytes(new File(file).toPath());
      } catch (IOException e) {
         throw new EngineCheckedException(e);
      }
   }

   private byte[] cipherKey() {
      // An explicit key takes precedence; the password is used only when no key is set and the
      // password is non-empty. With neither, the empty key goes on to the cipher.
      if (key.length > 0 || keyPassword.isEmpty()) {
         return key;
      }
      try {
         // Key size in bytes: 64 for AES-XTS (two AES keys), 32 for other AES modes and 16 for the
         // other algorithms. For example, AES-XTS asks PBKDF2 for 512 bits.
         int size = algorithm == 0 ? (mode == 9 ? 64 : 32) : 16;
         return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
               .generateSecret(new PBEKeySpec(keyPassword.toCharArray(), salt, 10000, size * 8)).getEncoded();
      } catch (Exception e) {
         throw new EngineCheckedException(104, "Cannot derive a key from the key password: " + e.getMessage());
      }
   }

   private BlockCipherBase core(byte[] k, boolean inverse, boolean chained) {
      if (algorithm == 1) {
         // For algorithm 1, decryption and the chained modes (ECB, CBC, CTS) use AesBlockCipher,
         // with mode 3 asking for its inverse. The other modes only encrypt a register, so they
         // use KeyedBlockCipher. Both work on 8-byte blocks.
         return inverse || chained ? new AesBlockCipher(k, iv, 0, 8, inverse ? 3 : 0) : new KeyedBlockCipher(k, iv, 0, 8, 0);
      }
      if (algorithm == 2) {
         if (inverse) {
            // Algorithm 2 has only a forward core, so decrypting in ECB, CBC or CTS fails here
            // with code 101.
            throw new EngineCheckedException(101, "Blowfish decrypts in the OFB, CFB and CTR modes only.");
         }
         return new LzmaDecoder(k, iv, 0, 8, 0);
      }
      try {
         // Wraps the JDK's raw AES without padding, so each processBlock is exactly one 16-byte
         // transform. A key of the wrong length fails in init and is reported as code 101.
         Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
         aes.init(inverse ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
         BlockCipherBase c = new BlockCipherBase(iv, 16, 16, 0, 16, inverse ? 3 : 0) {
            @Override
            protected void processBlock() throws Exception {
               block = aes.doFinal(block);
            }
         };
         // Set by hand because cryptBlock refuses a core that is not initialized.
         c.initialized = true;
         return c;
      } catch (Exception e) {
         throw new EngineCheckedException(101, "Invalid AES key: " + e.getMessage());
      }
   }

   private byte[] run(byte[] in, boolean enc) {
      byte[] k = cipherKey();
      // GCM and XTS take their own paths, skipping the IV-length check and padding below.
      if (mode == 6 || mode == 9) {
         if (algorithm != 0) {
            throw new EngineCheckedException(101, "GCM and XTS need AES.");
         }
         return mode == 6 ? gcm(k, in, enc) : xts(k, in, enc);
      }
      // ECB, CBC and CTS run the cipher in the data's direction. The other modes only encrypt the
      // register, so they get the forward core even when decrypting.
      boolean chained = mode == 0 || mode == 1 || mode == 4;
      BlockCipherBase c = core(k, chained && !enc, chained);
      int n = c.blockSize;
      // Every mode but ECB needs an IV of exactly one block: 16 bytes for AES, 8 for the other
      // algorithms.
      if (mode != 1 && c.iv.length != n) {
         throw new EngineCheckedException(101, "The IV must be " + n + " bytes.");
      }
      // The modes advance reg, a copy of the IV, so the core's own IV stays untouched.
      byte[] reg = c.iv.clone();
      if (mode == 4) {
         return cts(c, in, reg, enc);
      }
      if (chained) {
         // Only encryption pads. Decryption must already be whole blocks, and its padding is
         // stripped after the blocks are processed.
         byte[] data = enc ? pad(in, n) : in;
         if (data.length % n != 0) {
            throw new EngineCheckedException(101, "The data is not a whole number of blocks.");
         }
         byte[] out = blocks(c, data, data.length, reg, mode == 0, enc);
         return enc ? out : unpad(out, n);
      }
      // Segment size s: 8OFB and 8CFB move one byte per cipher call, while OFB, CFB and CTR move a
      // whole block. For example, AES CFB over 20 bytes makes two cipher calls, and the second
      // uses only 4 keystream bytes.
      int s = mode == 5 || mode == 7 ? 1 : n;
      byte[] out = new byte[in.length];
      for (int i = 0; i < in.length; i += s) {
         byte[] ks = c.cryptBlock(reg);
         for (int j = 0; j < s && i + j < in.length; j++) {
            out[i + j] = (byte) (in[i + j] ^ ks[j]);
         }
         if (mode == 8) {
            // CTR adds one to the register as a big-endian counter over the core's counter bytes
            // (all 16 for AES).
            c.nextCounter(reg);
         } else if (i + s <= in.length) {
            // OFB feeds back keystream, while CFB feeds back ciphertext: the output when
            // encrypting and the input when decrypting.
            byte[] feed = mode == 2 || mode == 5 ? Arrays.copyOf(ks, s) : Arrays.copyOfRange(enc ? out : in, i, i + s);
            // The register shifts left by s bytes and the feedback fills its end; when s is the
            // block size, the register is replaced outright.
            System.arraycopy(reg, s, reg, 0, n - s);
            System.arraycopy(feed, 0, reg, n - s, s);
         }
      }
      return out;
   }

   /** ECB or CBC over len bytes (whole blocks); reg is the chaining value, left at the last ciphertext block. */
   private static byte[] blocks(BlockCipherBase c, byte[] in, int len, byte[] reg, boolean cbc, boolean enc) {
      int n = c.blockSize;
      byte[] out = new byte[len];
      for (int i = 0; i < len; i += n) {
         byte[] b = Arrays.copyOfRange(in, i, i + n);
         // CBC encryption XORs the plaintext with the previous ciphertext (the IV at first) before
         // the cipher; decryption XORs after it.
         if (cbc && enc) {
            xor(b, reg);
         }
         byte[] r = c.cryptBlock(b);
         if (cbc && !enc) {
            xor(r, reg);
         }
         if (cbc) {
            // The next chaining value is always a ciphertext block: the result when encrypting,
            // the input block when decrypting.
            System.arraycopy(enc ? r : in, enc ? 0 : i, reg, 0, n);
         }
         System.arraycopy(r, 0, out, i, n);
      }
      return out;
   }

   /** CBC with ciphertext stealing, the last two blocks swapped (CS3, as the JDK's CTS). */
   private static byte[] cts(BlockCipherBase c, byte[] in, byte[] reg, boolean enc) {
      int n = c.blockSize;
      if (in.length < n) {
         throw new EngineCheckedException(101, "CTS needs at least one block of data.");
      }
      if (in.length == n) {
         // Exactly one block is plain CBC, with nothing to steal.
         return blocks(c, in, n, reg, true, enc);
      }
      // d is the length of the final, possibly short block (a full n on whole blocks), and head is
      // the byte count before the last two blocks. For example, 40 bytes with AES give d = 8 and
      // head = 16.
      int d = in.length % n == 0 ? n : in.length % n, head = in.length - d - n;
      byte[] out = new byte[in.length];
      if (enc) {
         // CBC over everything through the second-to-last block leaves that block's ciphertext in
         // reg.
         byte[] first = blocks(c, in, head + n, reg, true, true);
         // The tail is zero-filled to a block and chained with reg. Its ciphertext takes the
         // second-to-last slot, and the first d bytes of the previous ciphertext become the short
         // last block.
         byte[] last = Arrays.copyOf(Arrays.copyOfRange(in, head + n, in.length), n);
         xor(last, reg);
         System.arraycopy(first, 0, out, 0, head);
         System.arraycopy(c.cryptBlock(last), 0, out, head, n);
         System.arraycopy(reg, 0, out, head + n, d);
         return out;
      }
      System.arraycopy(blocks(c, in, head, reg, true, false), 0, out, 0, head);
      // The second-to-last ciphertext block is decrypted first. Its bytes past d complete the
      // short last block, and XOR with that block's d bytes gives the final plaintext.
      byte[] z = c.cryptBlock(Arrays.copyOfRange(in, head, head + n));
      byte[] prev = Arrays.copyOf(Arrays.copyOfRange(in, head + n, in.length), n);
      System.arraycopy(z, d, prev, d, n - d);
      for (int j = 0; j < d; j++) {
         out[head + n + j] = (byte) (z[j] ^ prev[j]);
      }
      // The completed block is then decrypted and chained with the ciphertext before it (reg after
      // the head, or the IV) to give the second-to-last plaintext.
      byte[] p = c.cryptBlock(prev);
      xor(p, reg);
      System.arraycopy(p, 0, out, head, n);
      return out;
   }

   private byte[] gcm(byte[] k, byte[] in, boolean enc) {
      try {
         AesGcmEngine engine = new AesGcmEngine();
         if (enc) {
            // The IV serves as the nonce, with no associated data, and the tag is appended after
            // the ciphertext; decryption expects the same layout.
            AeadCipher c = engine.encrypt(k, iv, new byte[0]);
            byte[] text = c.process(in, 0, in.length), tag = c.getMac();
            byte[] out = Arrays.copyOf(text, text.length + tag.length);
            System.arraycopy(tag, 0, out, text.length, tag.length);
            return out;
         }
         // The last tag-size bytes are split off and handed to decrypt as the expected tag.
         int t = engine.getMacSize();
         if (in.length < t) {
            throw new EngineCheckedException(101, "The data is shorter than the GCM tag.");
         }
         AeadCipher c = engine.decrypt(k, iv, new byte[0], Arrays.copyOfRange(in, in.length - t, in.length));
         return c.process(in, 0, in.length - t);
      } catch (EngineCheckedException e) {
         throw e;
      } catch (Exception e) {
         throw new EngineCheckedException(101, "AES-GCM: " + e.getMessage());
      }
   }

   /** XTS-AES (IEEE 1619): the key is two AES keys, the IV the 16-byte tweak; ciphertext stealing for a last part. */
   private byte[] xts(byte[] k, byte[] in, boolean enc) {
      // The key is split in half, so its length must be even: the first half processes the data
      // and the second encrypts the tweak.
      if (iv.length != 16 || in.length < 16 || k.length % 2 != 0) {
         throw new EngineCheckedException(101, "XTS needs a double AES key, a 16-byte tweak and at least 16 bytes.");
      }
      BlockCipherBase data = core(Arrays.copyOf(k, k.length / 2), !enc, true);
      // The tweak key always encrypts, in both directions, to give the first block's tweak.
      byte[] t = core(Arrays.copyOfRange(k, k.length / 2, k.length), false, true).cryptBlock(iv);
      // m counts the blocks done in the plain loop; with a short tail, the last full block is held
      // back for stealing. For example, 40 bytes give full = 2, r = 8 and m = 1.
      int full = in.length / 16, r = in.length % 16, m = r == 0 ? full : full - 1;
      byte[] out = new byte[in.length];
      for (int j = 0; j < m; j++) {
         System.arraycopy(xtsBlock(data, Arrays.copyOfRange(in, 16 * j, 16 * j + 16), t), 0, out, 16 * j, 16);
         // Each following block's tweak is the previous one multiplied by x.
         double128(t);
      }
      if (r != 0) {
         byte[] t2 = t.clone();
         double128(t2);
         int at = 16 * m;
         // Encryption uses t for the held-back block and t2 for the merged one; decryption swaps
         // the tweaks, because the two ciphertext blocks arrive in swapped order.
         byte[] cc = xtsBlock(data, Arrays.copyOfRange(in, at, at + 16), enc ? t : t2);
         // pp is 16 bytes: the r tail bytes followed by zeros from copyOfRange. The next line
         // overwrites the zeros with cc's last 16 - r bytes.
         byte[] pp = Arrays.copyOfRange(in, at + 16, in.length + 16 - r);
         System.arraycopy(cc, r, pp, r, 16 - r);
         // cc's first r bytes become the short last output block, and the merged block's result
         // fills the full slot before it.
         System.arraycopy(cc, 0, out, at + 16, r);
         System.arraycopy(xtsBlock(data, Arrays.copyOf(pp, 16), enc ? t2 : t), 0, out, at, 16);
      }
      return out;
   }

   private static byte[] xtsBlock(BlockCipherBase c, byte[] b, byte[] t) {
      xor(b, t);
      byte[] r = c.cryptBlock(b);
      xor(r, t);
      return r;
   }

   /** Multiplies the tweak by x in GF(2^128), little-endian. */
   private static void double128(byte[] t) {
      int carry = 0;
      for (int i = 0; i < 16; i++) {
         int v = (t[i] & 0xFF) << 1 | carry;
         carry = v >>> 8;
         t[i] = (byte) v;
      }
      if (carry != 0) {
         // A carry out of the top byte is folded back into the lowest byte with the field's
         // reduction constant.
         t[0] ^= (byte) 0x87;
      }
   }

   private static void xor(byte[] a, byte[] b) {
      // XOR stops at the shorter array, so a's bytes past b's length stay unchanged.
      for (int i = 0; i < a.length && i < b.length; i++) {
         a[i] ^= b[i];
      }
   }

   private byte[] pad(byte[] in, int n) {
      // p runs from 1 to n, so input that is already whole blocks gets a full extra block; for
      // example, 20 bytes with n = 16 give p = 12.
      int p = n - in.length % n;
      // NONE never pads, and ZEROS adds nothing when the data already fills whole blocks.
      if (padding == 2 || (padding == 1 && p == n)) {
         return in;
      }
      byte[] out = Arrays.copyOf(in, in.length + p);
      if (padding == 4) {
         // ISO10126 fills every pad byte but the last with random bytes.
         System.arraycopy(RandomBytes.generate(p - 1), 0, out, in.length, p - 1);
      }
      // PKCS7 writes p into every pad byte, ANSIX923 and ISO10126 only into the last one; ZEROS
      // keeps the zeros from the copy.
      for (int i = padding == 0 ? in.length : out.length - 1; i < out.length && padding != 1; i++) {
         out[i] = (byte) p;
      }
      return out;
   }

   private byte[] unpad(byte[] in, int n) {
      if (padding == 2 || in.length == 0) {
         return in;
      }
      int len = in.length;
      if (padding == 1) {
         // ZEROS strips trailing zero bytes, but never more than one block's worth.
         while (len > in.length - n && in[len - 1] == 0) {
            len--;
         }
         return Arrays.copyOf(in, len);
      }
      // The last byte gives the pad length, which must be 1 to n. PKCS7 then checks that every pad
      // byte equals it, ANSIX923 that the others are zero, and ISO10126 checks nothing more.
      int p = in[len - 1] & 0xFF;
      boolean ok = p >= 1 && p <= n;
      for (int i = len - p; ok && i < len - 1 && padding != 4; i++) {
         ok = in[i] == (padding == 0 ? (byte) p : 0);
      }
      if (!ok) {
         throw new EngineCheckedException(101, "Bad padding: wrong key or data.");
      }
      return Arrays.copyOf(in, len - p);
   }
}
