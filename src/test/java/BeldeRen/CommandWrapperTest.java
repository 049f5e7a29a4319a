package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The HTTP client component: its requests go to a JDK HttpServer on 127.0.0.1. */
class CommandWrapperTest {
   /**
    * The first request is a GET with no body; after AutoCommit=false, a request is held back until
    * commit.
    */
   @Test
   void sendsTheRequestAndKeepsTheReply() throws Exception {
      List<String> seen = new ArrayList<>();
      // Port 0 lets the OS pick a free port, which is read back when the URL is built.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/api", exchange -> {
         seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization")
               + " " + exchange.getRequestHeaders().getFirst("X-Partner") + " " + new String(exchange.getRequestBody().readAllBytes()));
         byte[] reply = "{\"ok\":true}".getBytes();
         exchange.getResponseHeaders().add("Content-Type", "application/json");
         exchange.sendResponseHeaders(201, reply.length);
         exchange.getResponseBody().write(reply);
         exchange.close();
      });
      server.start();
      try {
         List<String> events = new ArrayList<>();
         CommandWrapper http = new CommandWrapper(ComponentFacadesTest.recorder(StatementListener.class, events));
         http.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/invoices");
         http.setUser("alice");
         http.setPassword("pw");
         http.addParameter("page", "2 of 3");
         http.addMessage("X-Partner: A");
         ByteArrayOutputStream copy = new ByteArrayOutputStream();
         http.setOutput(copy);
         http.execute();
         // The query value is percent-encoded with %20 for spaces. The trailing space is the empty
         // GET body. The Authorization value is Basic, built from the user and password set above.
         assertEquals("GET /api/invoices?page=2%20of%203 Basic YWxpY2U6cHc= A ", seen.get(0));
         assertEquals(201, http.getRowCount());
         assertEquals("application/json", http.getFormatName());
         assertEquals("{\"ok\":true}", new String(http.getData()));
         assertEquals("{\"ok\":true}", copy.toString());
         // Header events are filtered out because their number and order follow whatever headers
         // the server sends.
         assertEquals(List.of("onConnected:0", "onStatus:HTTP/1.1", "onStartTransfer:1", "onTransfer:1", "onEndTransfer:1", "onDisconnected:0"),
               events.stream().filter(e -> !e.startsWith("onHeader")).toList());
         // The JDK HttpServer normalizes header names, so the name arrives as "Content-type".
         assertTrue(events.contains("onHeader:Content-type"), events.toString());

         // Passing "Name=value" to getProperty writes the setting instead of reading it.
         http.getProperty("AutoCommit=false");
         http.setBytes("<Invoice/>".getBytes());
         http.execute();
         assertEquals(1, seen.size(), "kept until commit");
         http.commit();
         assertTrue(seen.get(1).startsWith("POST /api/invoices?page=2%20of%203 ") && seen.get(1).endsWith(" <Invoice/>"), seen.get(1));
         // Nothing is pending after the first commit, so a second commit fails.
         assertThrows(EngineException.class, http::commit);
      } finally {
         server.stop(0);
      }
   }

   @Test
   void reportsTheProgressOfALargeReplyAndSendsNonAsciiUrlsEncoded() throws Exception {
      List<String> seen = new ArrayList<>();
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
         seen.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
         // 30,000,000 bytes is large enough that progress is reported several times, not only at
         // 100.
         exchange.sendResponseHeaders(200, 30_000_000);
         exchange.getResponseBody().write(new byte[30_000_000]);
         exchange.close();
      });
      server.start();
      try {
         List<Integer> percents = new ArrayList<>();
         CommandWrapper http = new CommandWrapper((StatementListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {StatementListener.class},
               (p, m, a) -> {
                  if (m.getName().equals("onTransfer")) {
                     percents.add((Integer) a[2]);
                  }
                  return null;
               }));
         http.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/echo/résumé?x=café");
         http.execute();
         // getPath and getQuery give decoded text, so this only matches if the client sent the
         // non-ASCII characters percent-encoded.
         assertEquals("/echo/résumé?x=café", seen.get(0));
         assertEquals(30_000_000, http.getData().length);
         assertTrue(percents.stream().allMatch(p -> p >= 0 && p <= 100), percents.toString());
         assertEquals(100, percents.get(percents.size() - 1));
      } finally {
         server.stop(0);
      }
   }
}
