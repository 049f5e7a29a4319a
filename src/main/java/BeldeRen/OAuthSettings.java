package BeldeRen;

import java.util.Hashtable;

/**
 * An OAuth 2.0 sign-in: the client, the token and authorization URLs, the grant, PKCE, the request headers and
 * parameters, and after the token request its reply (the parameters then hold the reply's fields as strings).
 */
public class OAuthSettings {
   private final Hashtable<String, String> requestHeaders = new Hashtable<>();
   private Hashtable<String, String> parameters = new Hashtable<>();
   String clientId, clientSecret, callbackUrl, refreshToken, code, server, version;
   String tokenUrl, authorizationUrl, successMessage, failureMessage, grantType = "code", challengeMethod;
   String pkceVerifier, authToken, accessToken, errorDetails;
   boolean interactive = true, usePkce;
   int timeout;

   /** The sign-in of the request item: client id and secret, CallbackURL, refresh token, the code (Verifier) and the server. */
   public static OAuthSettings fromContext(CommandContext ctx) {
      OAuthSettings s = new OAuthSettings();
      XeroConnection connection = (XeroConnection) ctx.getAttribute("connection");
      s.clientId = ctx.getValue("OAuthClientId");
      s.clientSecret = ctx.getValue("OAuthClientSecret");
      s.callbackUrl = ctx.getValue("CallbackURL");
      s.refreshToken = ctx.getValue("OAuthRefreshToken");
      s.code = ctx.getValue("Verifier");
      s.server = Strings.coalesce(ctx.getValue("XeroServer"), connection == null ? null : connection.getProperty("XeroServer"));
      s.timeout = Strings.toInt(connection == null ? null : connection.getProperty("Timeout"), 60);
      return s;
   }

   public void setOAuthVersion(String version) { this.version = version; }
   public void setVersion(String version) { setOAuthVersion(version); }
   public void setSuccessMessage(String message) { successMessage = message; }
   public void setFailureMessage(String message) { failureMessage = message; }
   public void setTokenUrl(String url) { tokenUrl = url; }
   public void setAuthorizationUrl(String url) { authorizationUrl = url; }
   public String getClientId() { return clientId; }
   public String getClientSecret() { return clientSecret; }
   public Hashtable<String, String> getRequestHeaders() { return requestHeaders; }
   public Hashtable<String, String> getParameters() { return parameters; }
   void setParameters(Hashtable<String, String> reply) { parameters = reply; }
   /** "code", "refresh" or "client". */
   public void setGrantType(String grantType) { this.grantType = grantType; }
   public void setInteractive(boolean interactive) { this.interactive = interactive; }
   public void setUsePKCE(boolean usePkce) { this.usePkce = usePkce; }
   public void setUsePkce(boolean usePkce) { setUsePKCE(usePkce); }
   public void setPKCEChallengeMethod(String method) { challengeMethod = method; }
   public void setCodeChallengeMethod(String method) { setPKCEChallengeMethod(method); }
   public void setPKCEVerifier(String verifier) { pkceVerifier = verifier; }
   public void setAuthKey(String verifier) { setPKCEVerifier(verifier); }
   public String getAuthKey() { return pkceVerifier; }
   public String getPkceVerifier() { return pkceVerifier; }
   /** The state sent with the authorization request. */
   public void setAuthToken(String state) { authToken = state; }
   public String getAuthToken() { return authToken; }
   public String getErrorDetails() { return errorDetails; }
   public String getAccessToken() { return accessToken; }
}
