package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;

/** The facades over the archive and script engines: the archive listing, the progress writer, script evaluation. */
class ArchiveFacadesTest {
   @Test
   void documentWrapperListsTheArchiveItLoads() throws Exception {
      ByteArrayOutputStream zip = new ByteArrayOutputStream();
      try (ZipOutputStream out = new ZipOutputStream(zip)) {
         out.setComment("invoices");
         for (String name : new String[] {"2024/INV-1.pdf", "2024/INV-2.pdf"}) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes());
         }
      }
      List<String> events = new ArrayList<>();
      DocumentWrapper doc = new DocumentWrapper(ComponentFacadesTest.recorder(EngineListener.class, events));
      // "4" is the TabSize default.
      assertEquals("4", doc.convert("TabSize"));
      // Each zip entry becomes one column, in entry order. The zip comment becomes the content,
      // and a load fires one onWords event.
      doc.load(new ByteArrayInputStream(zip.toByteArray()));
      assertEquals(2, doc.getColumnCount());
      assertEquals("2024/INV-2.pdf", doc.getColumnName(1));
      assertEquals("invoices", doc.getContent());
      assertEquals(1, events.size());
      assertTrue(events.get(0).startsWith("onWords:"));
      doc.reset();
      assertEquals(0, doc.getColumnCount());
      // Thirty zero bytes are not a zip, so the load throws.
      assertThrows(EngineException.class, () -> doc.load(new ByteArrayInputStream(new byte[30])));
   }

   @Test
   void progressEventWriterHandsOnTheBytesWritten() {
      List<String> data = new ArrayList<>();
      ProgressSource source = new ProgressSource() {
         public void onPasswordRequired(int index, String[] password) {}
         public void onProgress(byte[] bytes, String name) { data.add(new String(bytes)); }
      };
      ProgressEventWriter writer = new ProgressEventWriter(source, null);
      // This writes offset 2, length 5, which is "HELLO". Nothing is handed on while
      // WriteToProgressEvent is off.
      writer.write("--HELLO".getBytes(), 2, 5);
      assertEquals(List.of(), data);
      writer.config("WriteToProgressEvent=true");
      // The setting name is matched regardless of case.
      assertEquals("true", writer.config("writetoprogressevent"));
      writer.write("--HELLO".getBytes(), 2, 5);
      assertEquals(List.of("HELLO"), data);
   }

   @Test
   void scriptEngineWrapperEvaluatesAndReportsErrors() {
      List<String> messages = new ArrayList<>();
      ScriptEngineWrapper script = new ScriptEngineWrapper((type, text) -> messages.add(type + ":" + text));
      assertEquals("3", script.evaluateString("1 + 2"));
      assertThrows(EngineException.class, () -> script.evaluateString("1 +"));
      // A failed evaluation both throws and reports once to the listener, with code 103.
      assertEquals(1, messages.size());
      assertTrue(messages.get(0).startsWith("103:"), messages.get(0));
      // Numbers come back in plain notation, not exponent form, and arrays come back comma-joined.
      assertEquals(List.of("12345678.75", "0.0005", "1,2,3"), List.of(script.evaluateString("12345678.5 + 0.25"), script.evaluateString("0.0005"), script.evaluateString("[1,2,3]")));
      for (String javaError : List.of("java.lang.Integer.parseInt('x12')", "Java.type('java.time.LocalDate').parse('2024-13-01')")) {
         // Java exceptions raised inside the script also map to code 103.
         assertEquals(103, assertThrows(EngineException.class, () -> script.evaluateString(javaError)).getCode());
      }
      assertEquals(List.of("103", "103", "103"), messages.stream().map(m -> m.substring(0, 3)).toList());
   }

   @Test
   void progressAdaptersForwardOnlyTheProgress() {
      List<String> events = new ArrayList<>();
      ProgressListener listener = ComponentFacadesTest.recorder(ProgressListener.class, events);
      new ForwardingListener2(listener).onTransfer(new byte[3], "a.zip", 300L, 50);
      new ForwardingListener2(listener).onStatus(1);
      new StreamCallbackAdapter(listener).onDataReceived(new byte[3], "b.zip", 600L, 100);
      // Each transfer becomes one onProgress carrying its 300 or 600 count. onStatus forwards
      // nothing.
      assertEquals(List.of("onProgress:300", "onProgress:600"), events);
   }
}
