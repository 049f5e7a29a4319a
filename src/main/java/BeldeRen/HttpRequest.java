package BeldeRen;

import java.util.LinkedHashMap;

/** An HTTP request to a Xero API: URL, method, headers, and the item that carries the connection's transport settings. */
public class HttpRequest {
   final ApiClient client;
   final Credentials credentials;
   final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
   String url;
   String method = "GET";
   String contentType;
   String charset = "UTF-8";
   boolean authenticated = true;
   String userAgent;
   int timeout;
   java.io.OutputStream out;
   byte[] bytes;

   public HttpRequest(ApiClient client, Credentials credentials) {
      this.client = client;
      this.credentials = credentials;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public void setHttpMethod(String method) {
      this.method = method;
   }

   public void setMethod(String method) {
      setHttpMethod(method);
   }

   /** "none" sends the request without the credentials. */
   public void setAuthType(String type) {
      authenticated = !Strings.equalsIgnoreCase(type, "none");
   }

   public void setAuthenticated(boolean authenticated) {
      this.authenticated = authenticated;
   }

   public void setAccept(String accept) {
      headers.put("Accept", accept);
   }

   public void addHeader(String name, String value) {
      headers.put(name, value);
   }

   public void setUserAgent(String userAgent) {
      this.userAgent = userAgent;
   }

   public void setTimeout(int seconds) {
      this.timeout = seconds;
   }

   /** Adds the API's request headers (AbstractApiCommand.getRequestOptions). */
   public void setOptions(java.util.Map<String, String> options) {
      headers.putAll(options);
   }

   public void setConnectionSettings(java.util.Map<String, String> options) { setOptions(options); }
   public void setHeaders(java.util.Map<String, String> options) { setOptions(options); }
   public void setRequestSettings(java.util.Map<String, String> options) { setOptions(options); }

   /** The reply body goes to this stream instead of the response. */
   public void setOutputStream(java.io.OutputStream out) {
      this.out = out;
   }

   /** A binary body, sent as it is. */
   public void setBody(java.io.InputStream in) throws CommandException {
      try {
         bytes = in.readAllBytes();
      } catch (java.io.IOException e) {
         throw ExceptionFactory.wrap(e);
      }
   }

   public void setContentType(String contentType) {
      this.contentType = contentType;
   }

   public void setEncoding(String charset) {
      this.charset = charset;
   }

   public void setCharset(String charset) {
      setEncoding(charset);
   }
}
