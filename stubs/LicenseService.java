// Stand-in for the product maker's licence service, which cannot be reached from here.
// It answers every edition request on 127.0.0.1:7999 with a refusal: no key, setting or date gets an edition from it.
// Run: java stubs/LicenseService.java
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseService {
   public static void main(String[] args) throws Exception {
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7999), 0);
      server.createContext("/edition", exchange -> {
         byte[] body = "No licence is installed.".getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(403, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      System.out.println("Licence service stand-in on 127.0.0.1:7999");
   }
}
