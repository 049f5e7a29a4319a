package BeldeRen;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/** The product's licence source: the licence service tells the edition licensed for a runtime key (RTK); none when it refuses. */
final class LicenseSource {
   static final String SERVICE = "http://127.0.0.1:7999/edition";

   /** The licensed edition, or "" when the service refuses or cannot be reached. */
   public static String getEdition(String product, String runtimeKey) {
      try {
         HttpRequest request = HttpRequest.newBuilder(URI.create(SERVICE + "?product=" + Strings.urlEncode(product) + "&rtk="
               + Strings.urlEncode(runtimeKey == null ? "" : runtimeKey))).timeout(Duration.ofSeconds(10)).build();
         HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()
               .send(request, HttpResponse.BodyHandlers.ofString());
         return response.statusCode() == 200 ? response.body().trim() : "";
      } catch (Exception e) {
         return "";
      }
   }
}
