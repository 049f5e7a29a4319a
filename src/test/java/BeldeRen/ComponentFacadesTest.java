package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

/** The facades over their engines: defaults read through the settings call, a setter changing it, events reaching the listener. */
class ComponentFacadesTest {
   /** A listener of the type that writes "event:first argument" for each call. */
   static <T> T recorder(Class<T> type, List<String> events) {
      // Proxy passes null args for zero-argument methods. Returning null only suits listener
      // methods with void or reference return types.
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
         events.add(m.getName() + ":" + (a == null ? "" : a[0]));
         return null;
      }));
   }

   @Test
   void as2SenderKeepsItsSettingsAndMessageAndReportsErrors() {
      List<String> events = new ArrayList<>();
      EdiAs2Sender as2 = new EdiAs2Sender(recorder(As2Listener.class, events));
      // Names are matched without regard to case, as with "timeout" and "Url" below.
      assertEquals("3DES", as2.getProperty("EncryptionAlgorithm"));
      assertEquals("60", as2.getProperty("timeout"));
      as2.getProperty("Url=http://127.0.0.1/as2");
      assertEquals("http://127.0.0.1/as2", as2.getProperty("URL"));
      as2.sendMessage(2, "MY", "pass", "CN=Partner");
      assertEquals("2;MY;pass;CN=Partner", as2.getProperty("Message"));
      // Only this failure appears in the events, so reading, writing and sendMessage report
      // nothing. Unknown settings give code 101.
      EngineException e = assertThrows(EngineException.class, () -> as2.getProperty("NoSuchSetting"));
      assertEquals(101, e.getCode());
      assertEquals(List.of("onError:101"), events);
   }

   @Test
   void as4ServerSettingsAndItsEventsReachTheForwardersListener() {
      List<String> events = new ArrayList<>();
      As4SettingsForwarder as4 = new As4SettingsForwarder(recorder(As4Listener.class, events));
      assertEquals("AES128GCM", as4.convert("EncryptionAlgorithm"));
      assertEquals("0", as4.convert("responseCode"));
      as4.convert("responseCode=200");
      assertEquals("200", as4.convert("responseCode"));
      as4.convert("responseToString=true");
      // Setting responseToString changes the value that OutputMode reports.
      assertEquals("2", as4.convert("OutputMode"));
      assertThrows(EngineException.class, () -> as4.convert("Bogus"));
      // A header seen by the request object reaches the forwarder's listener as onLog.
      new AS4ServerRequest(as4, null).onHeader("SOAPAction", "receipt");
      assertEquals(List.of("onError:101", "onLog:SOAPAction"), events);
   }

   @Test
   void propertyStoreFacadesReadAndWriteTheirSettings() {
      List<String> events = new ArrayList<>();
      ProtocolSettingsForwarder client = new ProtocolSettingsForwarder(recorder(ProtocolListener.class, events));
      client.convert("Host=127.0.0.1");
      assertEquals("127.0.0.1", client.convert("host"));
      ForwardingListener3 trace = new ForwardingListener3(recorder(TraceTarget.class, events));
      assertEquals("false", trace.getText("Caching"));
      ForwardingListener4 request = new ForwardingListener4(recorder(ProtocolListener.class, events));
      assertEquals("60", request.request("Timeout"));
      ForwardingWriter writer = new ForwardingWriter(recorder(XmlEventSink.class, events));
      writer.writeRaw("<a/>");
      assertEquals("<a/>", writer.lookupValue("Message"));
      DelegatingHandler translator = new DelegatingHandler(recorder(TranslatorHandler.class, events));
      assertEquals("3", translator.translate("FormatVersion"));
      EventForwarder engine = new EventForwarder(recorder(EngineListener.class, events));
      assertEquals("false", engine.translate("Enabled"));
      ProgressForwarder schema = new ProgressForwarder(recorder(ProgressListener.class, events));
      assertEquals("4", schema.convert("Mode"));
      // Each facade rejects the unknown name "x", and each reports through its own listener
      // method.
      for (Runnable bad : List.<Runnable>of(() -> client.convert("x"), () -> trace.getText("x"), () -> request.request("x"), () -> writer.lookupValue("x"),
            () -> translator.translate("x"), () -> engine.translate("x"), () -> schema.convert("x"))) {
         assertThrows(EngineException.class, bad::run);
      }
      // The order follows the loop above. The schema facade reports message text where the others
      // report the code 101.
      assertEquals(List.of("onError:101", "onCode:101", "onStatus:101", "writeCodeEnd:101", "onError:101", "onEvent:101", "onEvent:SchemaEngine: unknown setting x."), events);
   }

   @Test
   void xmlParserUnescapesAndReportsEachReference() {
      List<String> events = new ArrayList<>();
      ForwardingListener xml = new ForwardingListener(recorder(XmlEventListener.class, events));
      // Named, decimal and hex references are all covered. Each reference, including both &quot;,
      // is reported once, in input order.
      assertEquals("a<b & \"c\" é€", xml.convert("a&lt;b &amp; &quot;c&quot; &#233;&#x20AC;"));
      assertEquals(List.of("entityReference:lt", "entityReference:amp", "entityReference:quot", "entityReference:quot", "entityReference:#233", "entityReference:#x20AC"), events);
      events.clear();
      // An unknown named entity fails with 201, not the 101 used for unknown settings.
      assertThrows(EngineException.class, () -> xml.convert("&nbsp;"));
      assertEquals(List.of("errorReported:201"), events);
   }

   @Test
   void bothParserFacadesRunOneParserEngine() {
      List<String> events = new ArrayList<>();
      ParserFacade parser = new ParserFacade(recorder(EventHandler.class, events));
      parser.addEntry(3, "Main", "run", "started");
      assertEquals("3;Main;run;started", parser.lookupValue("Message"));
      assertEquals("60", parser.lookupValue("Timeout"));
      JsonParserAdapter adapter = new JsonParserAdapter(recorder(ParserListener.class, events));
      // RemotePort is a setting of the adapter only. The parser facade rejects it, and the adapter
      // rejects StartLine.
      adapter.getStringValue("RemotePort=21");
      assertEquals("21", adapter.getStringValue("RemotePort"));
      assertThrows(EngineException.class, () -> parser.lookupValue("RemotePort"));
      assertThrows(EngineException.class, () -> adapter.getStringValue("StartLine"));
      assertEquals(List.of("handleMessage:101", "fireError:101"), events);
   }

   @Test
   void streamBufferDeflatesWhatItIsGiven() throws Exception {
      StreamBufferAdapter deflate = new StreamBufferAdapter();
      deflate.setLevel(9);
      String text = "Invoice,Invoice,Invoice,Invoice,Invoice,Invoice,Invoice,Invoice";
      // transform returns Base64 of the compressed output so far. The stream is only complete
      // after finish.
      byte[] part = Base64.getDecoder().decode(deflate.transform(text));
      deflate.finish();
      byte[] all = deflate.getBytes();
      // The repeated word compresses, so the whole stream is shorter than the text while still
      // longer than the first part.
      assertTrue(part.length > 0 && all.length > part.length && all.length < text.length());
      // Inflater without nowrap expects the zlib header and trailer, so this also checks the
      // output format.
      Inflater inflater = new Inflater();
      inflater.setInput(all);
      byte[] out = new byte[200];
      assertEquals(text, new String(out, 0, inflater.inflate(out)));
      assertTrue(inflater.finished());
      // Levels outside 0 to 9 are rejected.
      assertThrows(EngineException.class, () -> deflate.setLevel(10));
   }
}
