/*
 * Sends one HttpRequest through the JDK HttpClient and fills an HttpResponse and an HttpTrace from
 * the result. execute builds the URL, timeout, method, body and headers, then sends. It records
 * the status, content type, body and headers, and throws on a status of 400 or more. Otherwise it
 * copies the body to the request's output stream when one is set. The verb helpers set
 * request.method and call execute.
 */
package BeldeRen;

import java.net.URI;
import java.net.http.HttpClient;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends an HttpRequest with the JDK HttpClient. The connection setting XeroServer (e.g. http://127.0.0.1:8719), when
 * set, takes the place of the fixed Xero addresses (api, identity and login.xero.com).
 */
public class HttpExecutor {
   private static final String[] XERO_HOSTS = {"https://api.xero.com", "https://identity.xero.com", "https://login.xero.com"};
   /**
    * Non-greedy with DOTALL, so it takes the text of the first Message element even across lines.
    */
   private static final Pattern XERO_MESSAGE = Pattern.compile("<Message>(.*?)</Message>", Pattern.DOTALL);
   private final HttpRequest request;
   private HttpResponse response = new HttpResponse();
   private HttpTrace trace;
   private String body;

   public HttpExecutor(HttpRequest request) {
      this.request = request;
   }

   public void setResponse(HttpResponse response) {
      this.response = response;
   }

   public void setBody(byte[] body) {
      // The byte body is stored on the request, whereas the string body stays in this executor.
      request.bytes = body;
   }

   public void run() throws CommandException { execute(); }

   public void setBody(String body) {
      this.body = body;
   }

   /** Sends the request; an HTTP error status is thrown as a CommandException that carries it. */
   public void execute() throws CommandException {
      String url = serverUrl(request.url, request.client.get("XeroServer"));
      trace = new HttpTrace(request.method, url);
      Charset charset = Charset.forName(request.charset);
      java.net.http.HttpRequest.Builder b = java.net.http.HttpRequest.newBuilder(URI.create(url))
            .timeout(Duration.ofSeconds(request.timeout > 0 ? request.timeout : Math.max(1, Strings.toInt(request.client.get("Timeout"), 60))))
            .method(request.bytes != null && "GET".equals(request.method) ? "POST" : request.method, request.bytes != null ? java.net.http.HttpRequest.BodyPublishers.ofByteArray(request.bytes) : body == null ? java.net.http.HttpRequest.BodyPublishers.noBody()
                  : java.net.http.HttpRequest.BodyPublishers.ofString(body, charset));
      // The User-Agent comes from the request first, then from the UserAgent setting, then from
      // the fixed default.
      b.header("User-Agent", Strings.coalesce(request.userAgent, Strings.coalesce(request.client.get("UserAgent"), "BeldeRen Xero provider")));
      // Authorization is sent only for an authenticated request whose credentials yield a value.
      if (request.authenticated && request.credentials != null && request.credentials.getAuthorization() != null) {
         b.header("Authorization", request.credentials.getAuthorization());
      }
      if (request.contentType != null && request.bytes != null) {
         b.header("Content-Type", request.contentType);
      } else if (request.contentType != null && body != null) {
         b.header("Content-Type", request.contentType + "; charset=" + request.charset);
      }
      // Extra headers are added after the defaults; header adds rather than replaces, so a
      // repeated name is sent twice.
      for (Map.Entry<String, String> h : request.headers.entrySet()) {
         b.header(h.getKey(), h.getValue());
      }
      java.net.http.HttpResponse<byte[]> r;
      try {
         // A new client is built per call with a 30-second connect timeout, and the whole body is
         // read into memory.
         r = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build().send(b.build(), java.net.http.HttpResponse.BodyHandlers.ofByteArray());
      } catch (Exception e) {
         // Restoring the interrupt flag keeps the interruption visible to the caller after
         // wrapping.
         if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
         }
         throw ExceptionFactory.wrap(e);
      }
      response.statusCode = r.statusCode();
      response.contentType = r.headers().firstValue("Content-Type").orElse("");
      // The body is decoded with the request charset, not with the charset the response declares.
      response.body = new String(r.body(), charset);
      response.bytes = r.body();
      response.headers = r.headers();
      trace.status = r.statusCode();
      trace.responseBody = response.body;
      // The message prefers the XML Message text and falls back to the whole body; for example,
      // status 404 with Message "Not found" gives "HTTP 404: Not found". The response and trace
      // are filled before the throw.
      if (r.statusCode() >= 400) {
         Matcher m = XERO_MESSAGE.matcher(response.body);
         String detail = m.find() ? m.group(1) : response.body;
         throw new CommandException(new ApiException(ErrorCode.DATA_SOURCE, r.statusCode(), "HTTP " + r.statusCode() + ": " + detail), null, r.statusCode());
      }
      // Only successful responses reach the output stream.
      if (request.out != null) {
         try {
            request.out.write(r.body());
            request.out.flush();
         } catch (java.io.IOException e) {
            throw ExceptionFactory.wrap(e);
         }
      }
   }

   /** The URL with a fixed Xero address replaced by the XeroServer setting, when that is set. */
   static String serverUrl(String url, String server) {
      // Each fixed host prefix is replaced by the server with its trailing slash trimmed, and the
      // rest of the URL is kept. A null or empty server leaves the URL unchanged.
      for (String host : XERO_HOSTS) {
         if (!Strings.isNullOrEmpty(server) && url.startsWith(host)) {
            url = Strings.trimEnd(server, '/') + url.substring(host.length());
         }
      }
      return url;
   }

   /** PUT: Xero's verb for new records; the Files, Assets and Projects APIs create with POST. */
   public void executeInsert() throws CommandException { sendAs(flatApi() ? "POST" : "PUT"); }
   /** POST: Xero's verb for changes; the Files, Assets and Projects APIs change with PUT. */
   public void executeUpdate() throws CommandException { sendAs(flatApi() ? "PUT" : "POST"); }

   private boolean flatApi() {
      // The match runs on the request URL, not on the server-rewritten one, so it holds when
      // XeroServer is set.
      return request.url.matches("https://api\\.xero\\.com/(files|assets|projects)\\.xro/.*");
   }

   public void executePatch() throws CommandException { sendAs("PATCH"); }
   public void delete() throws CommandException { sendAs("DELETE"); }
   public void post() throws CommandException { sendAs("POST"); }
   public void send() throws CommandException { execute(); }

   private void sendAs(String method) throws CommandException {
      // The method change stays on the request, so a later execute uses it too.
      request.method = method;
      execute();
   }

   /**
    * These getters all return the trace of the last execute, or null before the first.
    */
   public HttpTrace getLog() { return trace; }
   public HttpTrace getResult() { return trace; }
   public HttpTrace getExchange() { return trace; }
   public HttpTrace getResponseInfo() { return trace; }
   public HttpTrace getTranscript() { return trace; }
   public void release() { close(); }

   public HttpTrace getTrace() {
      return trace;
   }

   public String getContentType() {
      return response.contentType;
   }

   public String getResponseContentType() {
      return getContentType();
   }

   /** Drops the request body; the JDK client keeps no connection open per exchange. */
   public void close() {
      // Only the string body is cleared; a byte body set on the request remains.
      body = null;
   }
}
