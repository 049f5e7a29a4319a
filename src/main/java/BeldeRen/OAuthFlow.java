/*
 * Builds a form-encoded token request from an OAuthSettings for one of three grants, posts it, and
 * reads the JSON reply back into the settings. run picks the grant from grantType. "client" and
 * "refresh" go straight to the token URL, and any other value is the authorization-code grant. For
 * that grant the code comes from listen, a one-shot local HTTP server on the callback URL, in mode
 * 1, and from settings.code otherwise. The reply's fields become the settings' parameters, its
 * error text goes to errorDetails and its access_token to accessToken.
 */
package BeldeRen;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gets an OAuth 2.0 token: the token request for the grants code (with the PKCE verifier), refresh and client
 * credentials. In mode 1 (APP) the code is first fetched: the user opens the authorization URL and a listener on the
 * CallbackURL takes the code the sign-in sends back; in mode 0 (WEB) the code is the request's Verifier.
 */
public class OAuthFlow {
   private static final Logger LOG = Logger.getLogger("BeldeRen");
   /**
    * Pulls "key": value pairs out of the reply text without a JSON parser. Group 2 holds a quoted
    * string with its escapes kept as written, and group 3 a bare number or word. The pattern
    * matches anywhere in the text, so pairs inside nested objects land in the same flat map.
    */
   private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))");

   public static void run(OAuthSettings settings, CommandContext ctx, boolean store, int mode) throws Exception {
      StringBuilder body = new StringBuilder();
      if (Strings.equalsIgnoreCase(settings.grantType, "client")) {
         add(body, "grant_type", "client_credentials");
         add(body, "scope", settings.getParameters().get("scope"));
      } else if (Strings.equalsIgnoreCase(settings.grantType, "refresh")) {
         add(body, "grant_type", "refresh_token");
         add(body, "refresh_token", settings.refreshToken);
      } else {
         // Any grantType other than client or refresh takes this branch.
         String code = mode == 1 ? listen(settings, ctx) : settings.code;
         if (Strings.isNullOrEmpty(code)) {
            throw ExceptionFactory.create(new ApiException(ErrorCode.OAUTH, 0, "The Verifier (the code sent back to the CallbackURL) is required."));
         }
         add(body, "grant_type", "authorization_code");
         add(body, "code", code);
         add(body, "redirect_uri", settings.callbackUrl);
         if (settings.usePkce) {
            add(body, "code_verifier", settings.getPkceVerifier());
         }
      }
      // The client id goes in the body only when no Authorization header is set among the request
      // headers.
      if (!settings.getRequestHeaders().containsKey("Authorization")) {
         add(body, "client_id", settings.getClientId());
      }
      ApiClient client = new ApiClient();
      client.set("XeroServer", settings.server);
      HttpRequest request = new HttpRequest(client, null);
      request.setUrl(settings.tokenUrl);
      request.setMethod("POST");
      request.setContentType("application/x-www-form-urlencoded");
      request.setAccept("application/json");
      request.setOptions(settings.getRequestHeaders());
      request.setTimeout(settings.timeout);
      HttpExecutor executor = new HttpExecutor(request);
      HttpResponse response = new HttpResponse();
      executor.setResponse(response);
      executor.setBody(body.toString());
      Hashtable<String, String> reply = new Hashtable<>();
      // The reply is parsed in finally, so errorDetails is set from an error body even when
      // execute throws. For example, "error":"invalid_grant" with "error_description":"expired"
      // gives "invalid_grant: expired".
      try {
         executor.execute();
      } finally {
         Matcher m = FIELD.matcher(Strings.coalesce(response.getBody(), ""));
         while (m.find()) {
            reply.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
         }
         settings.errorDetails = reply.containsKey("error") ? reply.get("error") + (reply.containsKey("error_description") ? ": " + reply.get("error_description") : "") : null;
      }
      // A reply without access_token fails here, after errorDetails is already set. On success the
      // whole reply replaces the earlier parameters.
      settings.accessToken = reply.get("access_token");
      if (Strings.isNullOrEmpty(settings.accessToken)) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.OAUTH, 0, "The token reply holds no access_token."));
      }
      settings.setParameters(reply);
   }

   /** Waits on the CallbackURL for the code of a sign-in at the authorization URL, which is logged (and opened in a browser when there is one). */
   private static String listen(OAuthSettings settings, CommandContext ctx) throws Exception {
      URI callback = URI.create(settings.callbackUrl);
      String url = AuthorizationUrls.build(settings, ctx, true);
      // Capacity one: the first callback's query is kept, and offer drops any later one instead of
      // blocking the handler.
      BlockingQueue<Map<String, String>> answers = new ArrayBlockingQueue<>(1);
      // Binds only the loopback address, on the callback URL's port, or 80 when the URL has none;
      // the URL's host is not used.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", callback.getPort() < 0 ? 80 : callback.getPort()), 0);
      server.createContext(callback.getPath().isEmpty() ? "/" : callback.getPath(), x -> {
         Map<String, String> q = new java.util.HashMap<>();
         for (String p : Strings.coalesce(x.getRequestURI().getRawQuery(), "").split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
               q.put(p.substring(0, eq), java.net.URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
            }
         }
         // The browser gets the success page only when there is a code and the state equals
         // authToken. The query is queued either way, so a failed sign-in ends the wait at once
         // instead of at the timeout.
         boolean ok = q.containsKey("code") && Strings.isEqual(q.get("state"), settings.getAuthToken());
         byte[] page = (ok ? settings.successMessage : settings.failureMessage).getBytes(StandardCharsets.UTF_8);
         x.sendResponseHeaders(ok ? 200 : 400, page.length);
         x.getResponseBody().write(page);
         x.close();
         answers.offer(q);
      });
      server.start();
      try {
         LOG.info("Open this URL to sign in to Xero: " + url);
         if (java.awt.Desktop.isDesktopSupported() && !java.awt.GraphicsEnvironment.isHeadless()) {
            java.awt.Desktop.getDesktop().browse(URI.create(url));
         }
         // Waits the settings' timeout in seconds, but never less than 60.
         Map<String, String> q = answers.poll(Math.max(settings.timeout, 60), TimeUnit.SECONDS);
         // The state is checked again here. A reply with the right state but no code returns null,
         // which run then rejects as a missing Verifier.
         if (q == null || !Strings.isEqual(q.get("state"), settings.getAuthToken())) {
            settings.errorDetails = q == null ? "no sign-in came back to " + settings.callbackUrl : Strings.coalesce(q.get("error"), "the state does not match");
            throw ExceptionFactory.create(new ApiException(ErrorCode.OAUTH, 0, settings.failureMessage));
         }
         return q.get("code");
      } finally {
         // The server stops on every path, including the timeout and a state mismatch.
         server.stop(0);
      }
   }

   /**
    * Appends name=value with & between pairs, URL-encoding only the value. Null values are
    * skipped, so a missing scope sends no scope field at all.
    */
   private static void add(StringBuilder body, String name, String value) {
      if (value != null) {
         body.append(body.length() > 0 ? "&" : "").append(name).append('=').append(Strings.urlEncode(value));
      }
   }
}
