package BeldeRen;

/** The reply of an HTTP request: status, content type and body. */
public class HttpResponse {
   int statusCode;
   String contentType = "";
   String body = "";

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
