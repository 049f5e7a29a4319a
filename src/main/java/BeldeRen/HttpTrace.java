package BeldeRen;

/** What was sent and received in one HTTP exchange, for the log and for errors. */
public class HttpTrace {
   final String method;
   final String url;
   int status;
   String responseBody = "";

   HttpTrace(String method, String url) {
      this.method = method;
      this.url = url;
   }

   @Override
   public String toString() {
      return method + " " + url + " -> " + status + (responseBody.isEmpty() ? "" : "\n" + responseBody);
   }
}
