package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** ApiClient2 signs in over its ClientCore at a token endpoint on 127.0.0.1 and keeps the tokens. */
class ApiClient2Test {
   /**
    * One token endpoint serves every grant. It records each request's Authorization header and
    * form in order, so grants.get(n) is the n-th request. Any form with password=bad gets a 400
    * invalid_grant; every other form gets tokens numbered by request count (AT1/RT1, AT2/RT2,
    * ...).
    */
   @Test
   void signsInThenRefreshesAndReportsRefusals() throws Exception {
      List<String> grants = new ArrayList<>();
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/token", exchange -> {
         String form = new String(exchange.getRequestBody().readAllBytes());
         grants.add(exchange.getRequestHeaders().getFirst("Authorization") + " " + form);
         boolean ok = !form.contains("password=bad");
         byte[] reply = (ok ? "{\"access_token\":\"AT" + grants.size() + "\",\"refresh_token\":\"RT" + grants.size() + "\",\"expires_in\":1800}"
               : "{\"error\":\"invalid_grant\"}").getBytes();
         exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
         exchange.getResponseBody().write(reply);
         exchange.close();
      });
      server.start();
      try {
         List<String> events = new ArrayList<>();
         ApiClient2 client = new ApiClient2(ComponentFacadesTest.recorder(ClientListener.class, events));
         // Unset settings answer with their defaults; an "x=y" argument sets the setting instead.
         assertEquals("PFX", client.lookup("Format"));
         client.lookup("TokenUrl=http://127.0.0.1:" + server.getAddress().getPort() + "/token");
         client.setSecret("s3cret");
         client.setCredentials(0, "alice", "pw", "app-1");
         assertEquals("AT1", client.refreshToken());
         // The Basic header is built from the client id and secret set just above.
         assertEquals("Basic YXBwLTE6czNjcmV0 grant_type=password&username=alice&password=pw", grants.get(0));
         assertEquals("alice", client.getUserId());
         assertEquals("RT1", client.getRefreshToken());
         // A second call with a refresh token held sends a refresh_token grant, not the password
         // grant again.
         assertEquals("AT2", client.refreshToken());
         assertTrue(grants.get(1).endsWith(" grant_type=refresh_token&refresh_token=RT1"), grants.get(1));
         client.setCredentials(0, "alice", "bad", "app-1");
         // With the first argument 0, a refused grant throws and keeps the server's error code.
         assertThrows(EngineException.class, client::refreshToken);
         assertEquals("invalid_grant", client.getErrorCode());
         client.setCredentials(1, "alice", "bad", "app-1");
         // With the first argument 1, the same refusal returns an empty token instead of throwing.
         // It still reports onError:602.
         assertEquals("", client.refreshToken(), "fails open");
         // Auth data switches the next grant to authorization_code.
         client.setAuthData("code-123".getBytes());
         client.refreshToken();
         assertTrue(grants.get(4).endsWith(" grant_type=authorization_code&code=code-123"));
         // Every reply fires onResponse, and a refusal adds onError:602 after it. The regex drops
         // the identity hash from the byte array's toString, leaving "[B".
         assertEquals(List.of("onResponse:[B", "onResponse:[B", "onResponse:[B", "onError:602", "onResponse:[B", "onError:602", "onResponse:[B"),
               events.stream().map(e -> e.replaceAll("@.*", "")).toList());
      } finally {
         server.stop(0);
      }
   }

   /**
    * Replies are consumed in order, one per request. So forms.get(n) is the form that received the
    * n-th reply.
    */
   @Test
   void decodesTheTokenReplyAndJudgesEachReplyByItself() throws Exception {
      List<String> forms = new ArrayList<>();
      List<String> replies = new ArrayList<>(List.of("{\"access_token\":\"AT\\/slash+11\",\"refresh_token\":\"RT\\/x\"}",
            "{\"access_token\":\"AT2\",\"refresh_token\":null}", "{\"access_token\":\"AT3\",\"refresh_token\":\"RT3\"}",
            "{\"error\":\"bad_verification_code\"}", "{\"access_token\":\"AT5\",\"refresh_token\":\"RT5\"}"));
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/token", exchange -> {
         forms.add(new String(exchange.getRequestBody().readAllBytes()));
         byte[] reply = replies.remove(0).getBytes();
         exchange.sendResponseHeaders(200, reply.length);
         exchange.getResponseBody().write(reply);
         exchange.close();
      });
      server.start();
      try {
         List<String> events = new ArrayList<>();
         ApiClient2 client = new ApiClient2((ClientListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ClientListener.class},
               (p, m, a) -> {
                  events.add(m.getName() + ":" + a[a.length - 1]);
                  return null;
               }));
         client.lookup("TokenUrl=http://127.0.0.1:" + server.getAddress().getPort() + "/token");
         client.setAuthData("code-1".getBytes());
         // The JSON escape "\/" is decoded to a plain slash.
         assertEquals("AT/slash+11", client.refreshToken());
         assertEquals("AT2", client.refreshToken());
         // The stored refresh token is form-encoded when sent, so its slash becomes %2F.
         assertEquals("grant_type=refresh_token&refresh_token=RT%2Fx", forms.get(1));
         // A JSON null refresh_token leaves no refresh token, not the text "null".
         assertNull(client.getRefreshToken());
         client.setAuthData("code-2".getBytes());
         assertEquals("AT3", client.refreshToken());
         // A 200 reply carrying an error still throws 602. It also clears the access token, but
         // keeps RT3 for the next refresh.
         assertEquals(602, assertThrows(EngineException.class, client::refreshToken).getCode());
         assertEquals("bad_verification_code", client.getErrorCode());
         assertNull(client.getAccessToken());
         assertEquals("AT5", client.refreshToken());
         // A later success clears the error code left by the refusal.
         assertNull(client.getErrorCode());
         assertEquals("grant_type=refresh_token&refresh_token=RT3", forms.get(4));
         // The recorder keeps only the last argument: onResponse's success flag and onError's
         // final text.
         assertEquals(List.of("onResponse:true", "onResponse:true", "onResponse:true", "onResponse:false", "onError:OAuth", "onResponse:true"), events);
      } finally {
         server.stop(0);
      }
   }
}
