package BeldeRen;

/** The bearer token a request to Xero is signed with. */
public class Credentials {
   private final String accessToken;

   public Credentials(String accessToken) {
      this.accessToken = accessToken;
   }

   public String getAuthorization() {
      return Strings.isNullOrEmpty(accessToken) ? null : "Bearer " + accessToken;
   }
}
