package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;

class RecordsTest {
   @Test
   void fileTimeRecordRoundTrips() {
      FileTimeRecord r = new FileTimeRecord();
      r.setCreationTime(1000L);
      r.setLastWriteTime(2000L);
      r.setLastAccessTime(3000L);
      FileTimeRecord back = new FileTimeRecord();
      back.read(r.toBytes());
      // The type 17 and flags 0xC0 come from the record class, not from anything set here.
      assertEquals(17, back.getType());
      assertEquals(0xC0, back.getFlags());
      assertEquals(2000L, back.getLastWriteTime());
      assertEquals(3000L, back.getLastAccessTime());
      // The start offset is -1 until it is set.
      assertEquals(-1L, back.getStartOffset());
      back.setStartOffset(5L);
      assertEquals(5L, back.getStartOffset());
   }

   @Test
   void flagsRecordRoundTripsFieldsAndFlag() {
      FlagsRecord r = new FlagsRecord();
      r.setField0(7);
      r.setField6(-1);
      r.setFlag8(true);
      FlagsRecord back = new FlagsRecord();
      back.read(r.toBytes());
      assertEquals(19, back.getType());
      assertEquals(7, back.getField0());
      assertEquals(-1, back.getField6());
      // An unset field reads back as 0.
      assertEquals(0, back.getField3());
      assertTrue(back.getFlag8());
   }

   @Test
   void flaggedRecordTakesALongLengthAbove255Bytes() {
      FlaggedRecord r = new FlaggedRecord();
      r.setValue("short", 0);
      // The two first bytes differ by 0x10 (0xC1 against 0xD1), and that bit marks the long length
      // a 300-character value needs.
      assertEquals((byte) 0xC1, r.toBytes()[0]);
      r.setValue("x".repeat(300), 0);
      byte[] bytes = r.toBytes();
      assertEquals((byte) 0xD1, bytes[0]);
      FlaggedRecord back = new FlaggedRecord();
      back.read(bytes);
      assertEquals(116, back.getType());
      assertEquals("x".repeat(300), back.getValue(0));
   }

   @Test
   void settingsRecordNestsItsStyle() {
      SettingsRecord r = new SettingsRecord();
      r.setStartOffset(42);
      r.setEnabled(true);
      StyleRecord style = new StyleRecord();
      style.setValue("bold", 0);
      r.setStyle(style);
      SettingsRecord back = new SettingsRecord();
      back.read(r.toBytes());
      assertEquals(42, back.getStartOffset());
      assertTrue(back.isEnabled());
      assertFalse(back.isFlagSet());
      assertEquals("bold", back.getStyle().getValue(0));
      assertEquals(true, back.getField(5));
   }

   @Test
   void stringFieldRecordWrapsOnlyARecordWithFields() {
      StringFieldRecord r = new StringFieldRecord("Invoice", "Ann");
      Hashtable<String, String> attrs = new Hashtable<>();
      attrs.put("k", "v");
      r.setField(attrs, 2);
      StringFieldRecord back = StringFieldRecord.wrap(r);
      assertEquals("Invoice", back.getTitle());
      assertEquals("Ann", back.getOwner());
      assertEquals("v", back.getAttributes().get("k"));
      StringFieldRecord read = new StringFieldRecord();
      read.read(r.toBytes());
      assertEquals(attrs, read.getAttributes());
      // wrap gives null both for null and for a record without fields.
      assertNull(StringFieldRecord.wrap(new StringFieldRecord()));
      assertNull(StringFieldRecord.wrap(null));
      // An empty record has a null title but an empty owner.
      assertNull(new StringFieldRecord().getTitle());
      assertEquals("", new StringFieldRecord().getOwner());
   }

   @Test
   void taggedValueReaderHasDefaultsAndAGeneratedTag() {
      TaggedValueReader r = new TaggedValueReader();
      // Unset numbers read as all ones: 4294967295 is 2^32 - 1 and 65535 is 2^16 - 1.
      assertEquals(4294967295L, r.readUint32());
      assertEquals(65535, r.readUint16());
      assertNotEquals(new TaggedValueReader().readUint64(), r.readUint64());
      r.putLong(9);
      r.putInt(3);
      TaggedValueReader back = new TaggedValueReader();
      back.read(r.toBytes());
      assertEquals(9, back.readUint32());
      assertEquals(3, back.readUint16());
      assertEquals(r.readUint64(), back.readUint64());
      assertTrue(back.readTable().isEmpty());
   }

   @Test
   void binaryHeaderWriterWritesBackTheBytesItRead() {
      // parse returns 6, the offset just past this part. The 3 is the payload length: {9, 0, 5, 1}
      // claims five bytes but holds one, so it fails with code 101.
      byte[] data = {9, 0, 3, 1, 2, 3};
      BinaryHeaderWriter part = new BinaryHeaderWriter();
      assertEquals(6, part.parse(data, 0));
      PacketWriter w = new PacketWriter();
      part.write(w);
      assertArrayEquals(data, w.toByteArray());
      HeaderPart empty = new HeaderPart();
      empty.parse(new byte[] {4, 0, 0}, 0);
      PacketWriter w2 = new PacketWriter();
      empty.write(w2);
      assertArrayEquals(new byte[] {4, 0, 0}, w2.toByteArray());
      assertEquals(101, assertThrows(EngineCheckedException.class, () -> part.parse(new byte[] {9, 0, 5, 1}, 0)).getCode());
   }

   @Test
   void refusesTooLongShortPayloadsAndBrokenBytes() {
      // A title of 300 characters is too long for its length field, so toBytes fails with code
      // 101.
      StringFieldRecord r = new StringFieldRecord("t".repeat(300), "");
      assertEquals(101, assertThrows(EngineCheckedException.class, r::toBytes).getCode());
      byte[] ok = new StringFieldRecord("t", "o").toBytes();
      // Bytes cut short, at the end or after five bytes, are refused rather than read partly.
      assertThrows(EngineCheckedException.class, () -> new StringFieldRecord().read(Arrays.copyOf(ok, ok.length - 1)));
      assertThrows(EngineCheckedException.class, () -> new StringFieldRecord().read(Arrays.copyOf(ok, 5)));
   }
}
