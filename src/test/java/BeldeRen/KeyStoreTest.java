package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.Date;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class KeyStoreTest {
   static final BouncyCastleProvider BC = new BouncyCastleProvider();
   static final char[] PASSWORD = "store password".toCharArray();
   static final KeyPair RSA = rsa();
   /**
    * One key pair and certificate serve every test, so the loader's output can be compared byte
    * for byte.
    */
   static final X509Certificate CERT = certificate("CN=Test Signer", RSA);

   static KeyPair rsa() {
      try {
         KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
         g.initialize(2048);
         return g.generateKeyPair();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /** A self-signed v3 certificate with an extension, made with bcpkix. */
   static X509Certificate certificate(String name, KeyPair pair) {
      try {
         // Fixed start time, valid for one day (86,400,000 ms).
         Date now = new Date(1_700_000_000_000L);
         JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(name), BigInteger.valueOf(4711),
               now, new Date(now.getTime() + 86_400_000L), new X500Name(name), pair.getPublic());
         // A critical basicConstraints extension marking a CA, so the loader meets an extension.
         b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
         return new JcaX509CertificateConverter().getCertificate(
               b.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Builds a BCFKS store in memory; load(null, null) starts it empty, and each flag adds one
    * entry under PASSWORD.
    */
   static byte[] store(boolean withKey, boolean withTrusted, boolean withSecret) throws Exception {
      KeyStore ks = KeyStore.getInstance("BCFKS", BC);
      ks.load(null, null);
      if (withKey) {
         ks.setKeyEntry("signer", RSA.getPrivate(), PASSWORD, new Certificate[] {CERT});
      }
      if (withTrusted) {
         ks.setCertificateEntry("ca", certificate("CN=Trusted CA", RSA));
      }
      if (withSecret) {
         ks.setKeyEntry("secret", new SecretKeySpec(new byte[16], "AES"), PASSWORD, null);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ks.store(out, PASSWORD);
      return out.toByteArray();
   }

   @Test
   void bcfksStoreGivesItsCertificateAndKey() throws Exception {
      BcfksKeyStoreLoader loader = new BcfksKeyStoreLoader();
      // The AES secret entry, which has no chain, must not displace the signer's certificate or
      // private key.
      loader.load(store(true, false, true), "store password");
      assertArrayEquals(CERT.getEncoded(), loader.certificateEntry.encoded);
      assertEquals("CN=Test Signer", loader.certificateEntry.subject);
      assertArrayEquals(RSA.getPrivate().getEncoded(), loader.entryAttributes.privateKey.getEncoded());
      assertEquals(2048, loader.entryAttributes.getKeySize());
   }

   @Test
   void bcfksWithTrustedCertificates() throws Exception {
      BcfksKeyStoreLoader loader = new BcfksKeyStoreLoader();
      loader.load(store(true, true, false), "store password");
      // Two certificates: the signer's chain entry and the trusted entry.
      assertEquals(2, loader.certificates.size());
      assertArrayEquals(RSA.getPrivate().getEncoded(), loader.entryAttributes.privateKey.getEncoded());
      BcfksKeyStoreLoader trustOnly = new BcfksKeyStoreLoader();
      trustOnly.load(store(false, true, false), "store password");
      // With no key entry, certificateEntry comes from the trusted certificate.
      assertEquals("CN=Trusted CA", trustOnly.certificateEntry.subject);
   }

   @Test
   void bcfksRefusesAWrongPasswordAndBadData() throws Exception {
      byte[] data = store(true, false, false);
      EngineCheckedException e = assertThrows(EngineCheckedException.class,
            () -> new BcfksKeyStoreLoader().load(data, "wrong"));
      // A wrong password shows up as a failed MAC check.
      assertTrue(e.getMessage().contains("MAC"));
      // A well-formed DER sequence of the wrong shape and a truncated one (length 5, one byte
      // present) must both end in EngineCheckedException.
      assertThrows(EngineCheckedException.class, () -> new BcfksKeyStoreLoader().load(new byte[] {0x30, 0x03, 2, 1, 0}, "x"));
      assertThrows(EngineCheckedException.class, () -> new BcfksKeyStoreLoader().load(new byte[] {0x30, 0x05, 2}, "x"));
   }

   @Test
   void pbkdf2AndCcmMatchTheirReferences() throws Exception {
      byte[] salt = "salt1234".getBytes();
      // PBEKeySpec takes the key length in bits, deriveKey in bytes: 40 bytes is 320 bits.
      assertArrayEquals(javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512")
                  .generateSecret(new javax.crypto.spec.PBEKeySpec("password".toCharArray(), salt, 1000, 40 * 8)).getEncoded(),
            CryptoEngine.deriveKey("HMACSHA512", "password".getBytes(), salt, 1000, 40));
      byte[] key = new byte[32], nonce = CipherTest.hex("0102030405060708090a0b0c"), text = "ccm text of some length".getBytes(), aad = "aad".getBytes();
      org.bouncycastle.crypto.modes.CCMBlockCipher ref =
            new org.bouncycastle.crypto.modes.CCMBlockCipher(org.bouncycastle.crypto.engines.AESEngine.newInstance());
      // A 96-bit tag is 12 bytes, the tag size passed to setAeadParameters below.
      ref.init(true, new org.bouncycastle.crypto.params.AEADParameters(new org.bouncycastle.crypto.params.KeyParameter(key), 96, nonce, aad));
      byte[] expected = ref.processPacket(text, 0, text.length);
      CryptoEngine ccm = new CryptoEngine();
      // Initialised with false it encrypts, matching the reference; with true it decrypts.
      // setAeadParameters must follow every init.
      ccm.init("aes-ccm", key, nonce, false, 2, 1);
      ccm.setAeadParameters(nonce, 12, aad);
      assertArrayEquals(expected, ccm.doFinal(text, 0, text.length, true));
      ccm.init("aes-ccm", key, nonce, true, 2, 1);
      ccm.setAeadParameters(nonce, 12, aad);
      assertArrayEquals(text, ccm.doFinal(expected, 0, expected.length, true));
      // One flipped bit must fail the tag check rather than return altered text.
      expected[0] ^= 1;
      assertThrows(javax.crypto.AEADBadTagException.class, () -> ccm.doFinal(expected, 0, expected.length, true));
   }

   @Test
   void dsaKeysFromNumbers() throws Exception {
      KeyPairGenerator g = KeyPairGenerator.getInstance("DSA");
      g.initialize(2048);
      KeyPair pair = g.generateKeyPair();
      DSAPrivateKey priv = (DSAPrivateKey) pair.getPrivate();
      DsaKeyHolder holder = new DsaKeyHolder();
      holder.p = priv.getParams().getP();
      holder.q = priv.getParams().getQ();
      holder.g = priv.getParams().getG();
      holder.x = priv.getX();
      // The public key must be derived from p, g and x alone, matching the generated y.
      holder.buildKeys(null);
      assertEquals(((DSAPublicKey) pair.getPublic()).getY(), ((DSAPublicKey) holder.publicKey).getY());
      assertEquals(2048, holder.getKeySize());
      Signature s = Signature.getInstance("SHA256withDSA");
      s.initSign(holder.privateKey);
      s.update(new byte[] {1, 2, 3});
      byte[] sig = s.sign();
      s.initVerify(pair.getPublic());
      s.update(new byte[] {1, 2, 3});
      assertTrue(s.verify(sig));
      DsaKeyHolder missing = new DsaKeyHolder();
      // Code 280 is given when neither x nor y is set.
      assertEquals(280, assertThrows(EngineCheckedException.class, () -> missing.buildKeys(null)).getCode());
      holder.x = null;
      holder.y = null;
      assertEquals(280, assertThrows(EngineCheckedException.class, () -> holder.buildKeys(null)).getCode());
      holder.y = BigInteger.ONE;
      // An unknown provider name fails with EngineCheckedException too.
      assertThrows(EngineCheckedException.class, () -> holder.buildKeys("NoSuchProvider"));
   }
}
