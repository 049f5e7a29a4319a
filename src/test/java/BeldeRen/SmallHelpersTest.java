package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The component helpers: the message stack, the file cache, the pattern flags, the DER snapshot. */
class SmallHelpersTest {
   @Test
   void messageStackSetsCommitsAndReleasesOnEveryLevel() throws Exception {
      MessageStack stack = new MessageStack();
      stack.push("outer");
      stack.push("inner");
      assertEquals(2, stack.depth());
      stack.setAll("Invoice 42");
      assertTrue(stack.isTopActive());
      assertEquals("", stack.topValue());
      stack.commitAll();
      assertFalse(stack.isTopActive());
      stack.replaceAll("42", "43");
      assertEquals("Invoice 43", stack.topValue());
      stack.setAll("dropped");
      stack.releaseAll();
      assertEquals("Invoice 43", stack.topValue());
      assertEquals("inner", stack.topText());
      stack.pop();
      assertEquals("outer", stack.topText());
      stack.pop();
      assertTrue(stack.isEmpty());
   }

   @Test
   void fileCacheKeepsDataWhileTheFileIsUnchanged(@TempDir Path dir) throws Exception {
      FileCache cache = new FileCache();
      File file = dir.resolve("schema.xml").toFile();
      Vector<Message> data = new Vector<>();
      cache.put(file.getPath(), data);
      assertSame(data, cache.get(file.getPath().toUpperCase()), "not yet there: kept, and names compare without case");
      Files.writeString(file.toPath(), "<a/>");
      cache.put(file.getPath(), data);
      assertSame(data, cache.get(file.getPath()));
      assertTrue(file.setLastModified(file.lastModified() - 10_000));
      assertNull(cache.get(file.getPath()));
      assertNull(cache.get("other.xml"));
   }

   @Test
   void patternFlagsCombine() {
      assertNull(new PatternMatcherFactory("^b").matcher("a\nb").next());
      assertEquals("b", new PatternMatcherFactory("^b", 2).matcher("a\nb").next());
      assertEquals("b\nc", new PatternMatcherFactory("^b.c", 3).matcher("a\nb\nc").next(), "DOTALL and MULTILINE");
      assertEquals("B", new PatternMatcherFactory("b", 4).matcher("aB").next());
   }

   @Test
   void snapshotReadsVersionHeaderAndSet() {
      byte[] der = {0x30, 0x11, 0x02, 0x01, 0x03, 0x30, 0x04, 0x06, 0x02, 0x2A, 0x03, 0x31, 0x06, 0x04, 0x01, 'a', 0x04, 0x01, 'b'};
      Snapshot snapshot = new Snapshot();
      snapshot.readFrom(new ReadBuffer(der));
      assertEquals(3, snapshot.version);
      assertArrayEquals(new byte[] {0x30, 0x04, 0x06, 0x02, 0x2A, 0x03}, snapshot.header.encoded);
      assertEquals(2, snapshot.payload.items.size());
      assertArrayEquals(new byte[] {0x04, 0x01, 'b'}, snapshot.payload.items.get(1));
      der[11] = 0x30;
      assertThrows(EngineCheckedException.class, () -> new Snapshot().readFrom(new ReadBuffer(der)), "the payload must be a SET");
   }

   @Test
   void rowCollectorPassesNoticesToItsOwner() {
      java.util.List<String> events = new java.util.ArrayList<>();
      RowCollector collector = new RowCollector(ComponentFacadesTest.recorder(CollectorListener.class, events), null);
      collector.notifyInsert(1, "INV-1", "100", 3L, "/", "label", "");
      collector.notifyUpdate(2, 5, new boolean[1]);
      assertEquals(java.util.List.of("onInsert:1", "onUpdate:2"), events);
   }
}
