package BeldeRen;

/** The reply of an HTTP request: status, content type and body. */
public class HttpResponse {
   int statusCode;
   String contentType = "";
   String body = "";
   byte[] bytes = new byte[0];
   java.net.http.HttpHeaders headers;

   /** A header of the reply, or null. */
   public String getHeader(String name) {
      return headers == null ? null : headers.firstValue(name).orElse(null);
   }

   /** The body as it came, byte for byte. */
   public byte[] getBytes() {
      return bytes;
   }

   public String getBody() {
      return body;
   }

   public String getContent() {
      return body;
   }

   public int getStatusCode() {
      return statusCode;
   }
}
