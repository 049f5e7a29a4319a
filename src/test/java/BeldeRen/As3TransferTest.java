package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AS3 transfer (As3Connection, and JsonGeneratorAdapter over it) to a partner's FTP server on 127.0.0.1. */
class As3TransferTest {
   /**
    * Every uploaded file lands in this shared home and stays there for the rest of the class.
    */
   @TempDir static Path home;
   static FtpServer server;
   static int port;

   @BeforeAll
   static void start() throws Exception {
      FtpServerFactory factory = new FtpServerFactory();
      ListenerFactory listener = new ListenerFactory();
      listener.setServerAddress("127.0.0.1");
      // Port 0 lets the OS choose a free port. The real port is read back from the listener after
      // start.
      listener.setPort(0);
      factory.addListener("default", listener.createListener());
      BaseUser user = new BaseUser();
      user.setName("PARTNER-A");
      user.setPassword("secret");
      user.setHomeDirectory(home.toString());
      // The partner account must have write permission, or the upload is refused.
      user.setAuthorities(List.<Authority>of(new WritePermission()));
      factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
      factory.getUserManager().save(user);
      server = factory.createServer();
      server.start();
      port = factory.getListener("default").getPort();
   }

   @AfterAll
   static void stop() {
      server.stop();
   }

   static String[] sent() throws Exception {
      try (Stream<Path> files = Files.list(home)) {
         // ISO-8859-1 maps each byte to one char, so binary bodies compare byte for byte.
         return files.map(p -> { try { return new String(Files.readAllBytes(p), StandardCharsets.ISO_8859_1); } catch (Exception e) { throw new RuntimeException(e); } }).toArray(String[]::new);
      }
   }

   @Test
   void sendsTheDocumentWithItsAs3Headers() throws Exception {
      List<String> events = new ArrayList<>();
      As3Listener listener = (As3Listener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {As3Listener.class},
            (p, m, a) -> { events.add(m.getName() + (a[0] instanceof Integer ? a[0] : "")); return null; });
      As3Connection as3 = new As3Connection(listener, null);
      as3.setFromId("PARTNER-A");
      as3.setToId("PARTNER-B");
      as3.setPassword("secret");
      as3.config("Url=ftp://127.0.0.1:" + port + "/");
      // Bytes 0..775 wrap through every byte value, including CR and LF. The body must therefore
      // arrive unchanged, after the blank line that ends the headers.
      byte[] data = new byte[776];
      for (int i = 0; i < data.length; i++) data[i] = (byte) i;
      as3.sendMessage(new Message(data));
      String[] files = sent();
      assertEquals(1, files.length);
      assertTrue(files[0].startsWith("AS3-From: PARTNER-A\r\nAS3-To: PARTNER-B\r\nAS3-Version: 1.0\r\nMessage-ID: <"), files[0]);
      assertTrue(files[0].endsWith("\r\n\r\n" + new String(data, StandardCharsets.ISO_8859_1)), "the data bytes as they are");
      assertTrue(events.contains("onTransfer1") && events.contains("onTransferLog"), events.toString());
      // Log level 2 carries the FTP server's replies.
      assertTrue(events.contains("onLog2"), "debug log of the FTP replies: " + events);
      // UseIPv6 defaults to false.
      assertEquals("false", as3.config("UseIPv6"));
   }

   @Test
   void generatorAdapterSendsThroughItsAs3Connection() throws Exception {
      List<String> events = new ArrayList<>();
      GeneratorListener listener = (GeneratorListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GeneratorListener.class},
            (p, m, a) -> { events.add(m.getName()); return null; });
      JsonGeneratorAdapter adapter = new JsonGeneratorAdapter(listener);
      // RetryCount defaults to 3.
      assertEquals("3", adapter.getValue("RetryCount"));
      adapter.getValue("FromId=PARTNER-A");
      adapter.getValue("Password=secret");
      adapter.getValue("Url=ftp://127.0.0.1:" + port + "/");
      adapter.writeRaw("UNB+UNOA:1~");
      // No ToId was set, so the AS3-To header is sent empty. contains is used because other
      // uploads may already sit in the shared home.
      assertTrue(String.join("|", sent()).contains("AS3-To: \r\nAS3-Version: 1.0"));
      assertTrue(events.containsAll(List.of("fireStartTransfer", "fireTransfer", "fireEndTransfer", "fireConnectionStatus")), events.toString());
      adapter.getValue("Url=ftp://127.0.0.1:1/");
      assertThrows(EngineException.class, () -> adapter.writeRaw("x"));
      // With RetryCount 3 there are four attempts, and each fires one fireError before the call
      // throws.
      assertEquals(4, events.stream().filter("fireError"::equals).count(), "the first try and 3 retries: " + events);
   }
}
