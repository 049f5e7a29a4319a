package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.security.AlgorithmParameters;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Vector;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.junit.jupiter.api.Test;

class Asn1Test {
   static DERSequence seq(org.bouncycastle.asn1.ASN1Encodable... items) {
      return new DERSequence(items);
   }

   /**
    * Both the whole certificate and its TBS part must encode back to exactly the DER they were
    * parsed from.
    */
   @Test
   void certificateAndTbsDecodeAndEncodeAgain() throws Exception {
      X509Certificate cert = KeyStoreTest.CERT;
      CompositeBlock block = new CompositeBlock();
      block.parse(cert.getEncoded());
      assertTrue(block.valid);
      assertTrue(block.headerBlock.flag163.isPresent());
      ByteOutput out = new ByteOutput();
      block.encode(out);
      assertArrayEquals(cert.getEncoded(), out.toByteArray());
      EncodedSectionCodec tbs = new EncodedSectionCodec();
      tbs.parse(cert.getTBSCertificate());
      assertTrue(tbs.valid);
      // 4711 is the integer the shared test certificate carries in this section.
      assertEquals(4711, new java.math.BigInteger(tbs.schemaSection.value).intValue());
      ByteOutput again = new ByteOutput();
      tbs.encode(again);
      assertArrayEquals(cert.getTBSCertificate(), again.toByteArray());
      CompositeBlock broken = new CompositeBlock();
      byte[] der = cert.getEncoded();
      // With a two-byte outer length, byte 4 is the tag of the first inner sequence. A SET tag
      // (0x31) there must mark the block invalid rather than throw.
      der[4] = 0x31;
      broken.parse(der);
      assertFalse(broken.valid);
   }

   @Test
   void rawStringDecoderReadsTheInnermostText() throws Exception {
      RawStringDecoder d = new RawStringDecoder();
      // Three nested sequences wrap the string; the decoder keeps only the innermost text.
      d.parse(seq(seq(seq(new DERPrintableString("Hello ASN.1")))).getEncoded());
      assertEquals("Hello ASN.1", d.decodedText);
   }

   /**
    * Each parameter kind must be decoded into its typed form and then re-encoded to identical
    * bytes.
    */
   @Test
   void algorithmIdentifierTypesItsParameters() throws Exception {
      AlgorithmParameters pss = AlgorithmParameters.getInstance("RSASSA-PSS");
      pss.init(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
      byte[] der = seq(new ASN1ObjectIdentifier("1.2.840.113549.1.1.10"),
            org.bouncycastle.asn1.ASN1Primitive.fromByteArray(pss.getEncoded())).getEncoded();
      AlgorithmIdentifier id = new AlgorithmIdentifier();
      id.decode(der);
      SignatureParameters p = (SignatureParameters) id.parameters;
      // This is the OID of SHA-256, the hash given to the PSS spec above.
      assertEquals("2.16.840.1.101.3.4.2.1", p.hashAlgorithm.algorithm);
      assertEquals(32, p.saltLength);
      WriteBuffer w = new WriteBuffer();
      id.encode(w);
      assertArrayEquals(der, w.toByteArray());

      AlgorithmParameters pbes2 = AlgorithmParameters.getInstance("PBEWithHmacSHA256AndAES_128");
      pbes2.init(new javax.crypto.spec.PBEParameterSpec(new byte[8], 1000, new javax.crypto.spec.IvParameterSpec(new byte[16])));
      der = seq(new ASN1ObjectIdentifier("1.2.840.113549.1.5.13"),
            org.bouncycastle.asn1.ASN1Primitive.fromByteArray(pbes2.getEncoded())).getEncoded();
      id = new AlgorithmIdentifier();
      id.decode(der);
      // This is the OID of AES-128-CBC, the PBES2 encryption scheme chosen by the algorithm name.
      assertEquals("2.16.840.1.101.3.4.1.2", ((KeyDerivationParameters) id.parameters).encryptionScheme.algorithm);
      w = new WriteBuffer();
      id.encode(w);
      assertArrayEquals(der, w.toByteArray());

      der = seq(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"), DERNull.INSTANCE).getEncoded();
      id = new AlgorithmIdentifier();
      id.decode(der);
      // A NULL parameter is kept as no parameter bytes. Encoding still writes the NULL back, so
      // the bytes match.
      assertEquals(0, id.parameterBytes.length);
      w = new WriteBuffer();
      id.encode(w);
      assertArrayEquals(der, w.toByteArray());
   }

   @Test
   void namedChunksMessageAndTaggedSections() throws Exception {
      // The empty octet string must survive the round trip as its own chunk.
      byte[] chunks = seq(new DERUTF8String("label"), seq(new DEROctetString(new byte[] {1}), new DEROctetString(new byte[0]))).getEncoded();
      NamedByteChunks named = new NamedByteChunks();
      named.readFrom(new ReadBuffer(chunks));
      assertEquals("label", named.toString());
      assertEquals(2, named.chunks.size());
      WriteBuffer w = new WriteBuffer();
      named.writeTo(w);
      assertArrayEquals(chunks, w.toByteArray());

      ASN1EncodableVector head = new ASN1EncodableVector();
      head.add(seq(new ASN1ObjectIdentifier("1.2.3"), new DERUTF8String("x")));
      head.add(new DEROctetString("payload".getBytes()));
      head.add(new DEROctetString("trailer".getBytes()));
      // The three sections use implicit context tags [0], [1] and [2], replacing the SEQUENCE tag
      // of what they wrap.
      byte[] tagged = seq(new DERTaggedObject(false, 0, new DERSequence(head)),
            new DERTaggedObject(false, 1, seq(new DERUTF8String("a"), new DERUTF8String("b"))),
            new DERTaggedObject(false, 2, seq(new DERUTF8String("end")))).getEncoded();
      TaggedSections sections = new TaggedSections();
      sections.readFrom(new ReadBuffer(tagged));
      assertEquals("payload", new String(sections.header.payload));
      assertEquals("trailer", new String(sections.header.trailer));
      assertEquals(2, sections.header.entries.get(0).node.items.size());
      assertEquals(2, sections.items.size());
      assertEquals(1, sections.footer.elements.size());
      w = new WriteBuffer();
      // 160 is 0xA0, the tag for constructed context-specific [0]. It reproduces the header
      // section's own tag.
      sections.header.writeTo(w, 160);
      assertArrayEquals(new DERTaggedObject(false, 0, new DERSequence(head)).getEncoded(), w.toByteArray());

      MessageBuilder built = new MessageBuilder();
      Vector<ListItem> items = new Vector<>();
      items.add(new ListItem(new DERUTF8String("item").getEncoded()));
      built.addEntries(items);
      w = new WriteBuffer();
      built.writeTo(w);
      // With only entries added, the builder writes the entry list followed by an empty octet
      // string.
      assertArrayEquals(seq(seq(new DERUTF8String("item")), new DEROctetString(new byte[0])).getEncoded(), w.toByteArray());
   }

   @Test
   void bmpAndT61StringsAndOidArcsPastALong() throws Exception {
      // The BMP text holds a character outside Latin-1, so both string types must decode to the
      // same Java text.
      byte[] subject = seq(new org.bouncycastle.asn1.DERSet(seq(new ASN1ObjectIdentifier("2.5.4.3"), new org.bouncycastle.asn1.DERBMPString("Grüße ✓"))),
            new org.bouncycastle.asn1.DERSet(seq(new ASN1ObjectIdentifier("2.5.4.10"), new org.bouncycastle.asn1.DERT61String("Grüße")))).getEncoded();
      ReadBuffer r = new ReadBuffer(subject);
      r.beginSequence();
      for (String text : new String[] {"Grüße ✓", "Grüße"}) {
         // 0x31 is the SET tag around each name attribute.
         r.beginRead(0x31);
         r.beginSequence();
         r.readOid();
         assertEquals(text, r.readString());
         r.endSequence();
         r.endRead();
      }
      // The last arc of this UUID OID is larger than a long can hold. Reader, node and writer must
      // all handle arcs of any size.
      String uuid = "2.25.329800735698586629295641978511506172918";
      // The GSS Oid supplies a DER encoding independent of the code under test.
      byte[] oid = new org.ietf.jgss.Oid(uuid).getDER();
      assertEquals(uuid, new ReadBuffer(oid).readOid());
      assertEquals(uuid, new Asn1Node(oid).getOid());
      byte[] der = seq(new ASN1ObjectIdentifier(uuid), DERNull.INSTANCE).getEncoded();
      AlgorithmIdentifier id = new AlgorithmIdentifier();
      id.decode(der);
      assertEquals(uuid, id.algorithm);
      WriteBuffer w = new WriteBuffer();
      id.encode(w);
      assertArrayEquals(der, w.toByteArray());
      w = new WriteBuffer();
      w.writeOid(uuid);
      assertArrayEquals(oid, w.toByteArray());
   }

   @Test
   void readerRefusesBadDer() {
      // 0x31 is a SET where a SEQUENCE is required.
      assertThrows(EngineCheckedException.class, () -> new AlgorithmIdentifier().decode(new byte[] {0x31, 0}));
      // The declared length 5 runs past the 3 bytes given.
      assertThrows(EngineCheckedException.class, () -> new ReadBuffer(new byte[] {0x30, 0x05, 2}).beginSequence());
      // 0x80 is the indefinite length, which DER does not allow.
      assertThrows(EngineCheckedException.class, () -> new ReadBuffer(new byte[] {0x30, (byte) 0x80, 0, 0}).beginSequence());
      ReadBuffer r = new ReadBuffer(new byte[] {0x30, 3, 2, 1, 5});
      r.beginRecord();
      // A record cannot end while its content is unread. Once the INTEGER 5 is read, it can.
      assertThrows(EngineCheckedException.class, r::endRecord);
      assertEquals(5, r.readInt());
      r.endRecord();
      // Ending a sequence that was never begun throws.
      assertThrows(EngineCheckedException.class, () -> new WriteBuffer().endSequence());
   }
}
