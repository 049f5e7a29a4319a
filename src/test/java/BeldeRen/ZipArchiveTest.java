package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipArchiveTest {
   @TempDir Path dir;

   /**
    * Takes names and texts in pairs, so an odd count throws. Entries use the default method,
    * deflate, which is why the test expects method 8.
    */
   static byte[] zip(String... nameAndText) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ZipOutputStream z = new ZipOutputStream(bytes)) {
         for (int i = 0; i < nameAndText.length; i += 2) {
            z.putNextEntry(new ZipEntry(nameAndText[i]));
            z.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
         }
      }
      return bytes.toByteArray();
   }

   /**
    * Encrypts with zip4j's ZIP_STANDARD method, so reading needs the password.
    */
   static byte[] secretZip(String password, String name, String text) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ZipParameters p = new ZipParameters();
      p.setEncryptFiles(true);
      p.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
      p.setFileNameInZip(name);
      try (net.lingala.zip4j.io.outputstream.ZipOutputStream z = new net.lingala.zip4j.io.outputstream.ZipOutputStream(bytes, password.toCharArray())) {
         z.putNextEntry(p);
         z.write(text.getBytes(StandardCharsets.UTF_8));
         z.closeEntry();
      }
      return bytes.toByteArray();
   }

   /**
    * Counts password prompts and answers them through password[0], the callback's out-parameter.
    * Progress events are logged as name:text.
    */
   static class Asker implements ArchiveCallback {
      String answer = ""; int asked; StringBuilder progress = new StringBuilder();
      public void onPasswordRequired(int index, String[] password) { asked++; password[0] = answer; }
      public void onProgress(byte[] data, String name) { progress.append(name).append(':').append(new String(data, StandardCharsets.UTF_8)); }
   }

   @Test
   void listsAndExtractsAZipFileToDisk() throws Exception {
      Path zip = dir.resolve("a.zip");
      // "sub/" with no text is a directory entry. "1,2,3\n" is 6 bytes, so 500 repeats give the
      // 3000 checked below.
      Files.write(zip, zip("readme.txt", "hello", "sub/", "", "sub/data.csv", "1,2,3\n".repeat(500)));
      ArchiveCompressor archive = new ArchiveCompressor(null, null);
      archive.setFileName(zip.toString());
      archive.compress();
      assertEquals(3, archive.getEntries().size());
      ArchiveEntry data = (ArchiveEntry) archive.getEntries().get(2);
      assertEquals("sub/data.csv", data.getCompressedName());
      assertEquals(3000, data.getSize());
      assertEquals(8, data.getMethod());
      assertTrue(data.getCompressedSize() < 3000);
      archive.setExtractDirectory(dir.resolve("out").toString());
      archive.extract(-1);
      assertEquals("hello", Files.readString(dir.resolve("out/readme.txt")));
      assertEquals("1,2,3\n".repeat(500), Files.readString(dir.resolve("out/sub/data.csv")));
      assertTrue(Files.isDirectory(dir.resolve("out/sub")));
      // Zip timestamps have a two-second resolution, hence the 2000 ms tolerance.
      assertEquals(data.getModifiedTime(), new File(dir.resolve("out/sub/data.csv").toString()).lastModified(), 2000);
   }

   @Test
   void extractsOneEntryFromAStreamToAStreamAndToProgressEvents() throws Exception {
      Asker events = new Asker();
      ArchiveCompressor archive = new ArchiveCompressor(events, null);
      archive.load(new ByteArrayInputStream(zip("a.txt", "first", "b.txt", "second")));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ((ArchiveEntry) archive.getEntries().get(1)).setOutputStream(out);
      archive.config("WriteToProgressEvent=true");
      archive.extract(1);
      assertEquals("second", out.toString(StandardCharsets.UTF_8));
      assertEquals("b.txt:second", events.progress.toString());
      // With an output stream set, nothing may be written to the working directory.
      assertFalse(new File("b.txt").exists());
      events.progress.setLength(0);
      // Offset 1 and length 3 of "xabcx" give "abc". The event comes with an empty name, so it
      // reads ":abc".
      archive.write("xabcx".getBytes(StandardCharsets.UTF_8), 1, 3);
      assertEquals(":abc", events.progress.toString());
   }

   @Test
   void passwordIsAskedForVerifiedAndAWrongOneRefused() throws Exception {
      Path zip = dir.resolve("s.zip");
      Files.write(zip, secretZip("s3cret", "pay.txt", "salary"));
      Asker asker = new Asker();
      ArchiveCompressor archive = new ArchiveCompressor(asker, null);
      archive.setFileName(zip.toString());
      assertFalse(archive.verifyPassword(-1));
      archive.setPassword("wrong");
      assertFalse(archive.verifyPassword(0));
      archive.setExtractDirectory(dir.toString());
      EngineCheckedException e = assertThrows(EngineCheckedException.class, () -> archive.extract(0));
      assertEquals(105, e.getCode());
      // Exactly one prompt is expected across all the calls above.
      assertEquals(1, asker.asked);
      archive.setPassword("s3cret");
      assertEquals("true", archive.config("VerifyPassword[0]"));
      archive.extract(0);
      assertEquals("salary", Files.readString(dir.resolve("pay.txt")));

      ArchiveCompressor asking = new ArchiveCompressor(asker, null);
      asker.answer = "s3cret";
      asking.setFileName(zip.toString());
      asking.setExtractDirectory(dir.resolve("asked").toString());
      asking.extract(-1);
      assertEquals("salary", Files.readString(dir.resolve("asked/pay.txt")));
      asking.setPassword("wrong");
      Files.delete(zip);
      // An archive deleted from disk makes verification return false rather than throw.
      assertFalse(asking.verifyPassword(0), "an archive that can't be read");
   }

   @Test
   void refusesMissingArchivesEntriesOutsideTheDirectoryAndUnknownSettings() throws Exception {
      ArchiveCompressor archive = new ArchiveCompressor(null, null);
      assertEquals(119, assertThrows(EngineCheckedException.class, archive::compress).getCode());
      // Thirty zero bytes are not a zip, which gives code 111.
      assertEquals(111, assertThrows(EngineCheckedException.class, () -> archive.load(new ByteArrayInputStream(new byte[30]))).getCode());
      // An entry named "../evil.txt" would land outside the extract directory, so extraction must
      // fail and write nothing there.
      archive.load(new ByteArrayInputStream(zip("../evil.txt", "x")));
      archive.setExtractDirectory(dir.resolve("safe").toString());
      assertThrows(EngineCheckedException.class, () -> archive.extract(-1));
      assertFalse(Files.exists(dir.resolve("evil.txt")));
      assertEquals(101, assertThrows(EngineCheckedException.class, () -> archive.config("NoSuchSetting")).getCode());
      archive.config("Files[0].CompressionLevel=7");
      assertEquals("7", archive.config("Files[0].CompressionLevel"));
      // A non-numeric value is refused with code 101, the same as an unknown setting.
      assertEquals(101, assertThrows(EngineCheckedException.class, () -> archive.config("BlockSize=big")).getCode());
   }
}
