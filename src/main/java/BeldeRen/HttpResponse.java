package BeldeRen;

/** The reply of an HTTP request: status, content type and body. */
public class HttpResponse {
   int statusCode;
   String contentType = "";
   String body = "";
   byte[] bytes = new byte[0];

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
