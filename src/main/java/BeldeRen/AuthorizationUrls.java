package BeldeRen;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** The URL where a user signs in and grants access: the client, CallbackURL, state, scope and the PKCE challenge. */
public class AuthorizationUrls {
   private static final SecureRandom RANDOM = new SecureRandom();

   /** Builds the URL; a state (AuthToken) and, with PKCE, a verifier are made when the request has none. */
   public static String build(OAuthSettings settings, CommandContext ctx, boolean withState) throws Exception {
      Map<String, String> query = new LinkedHashMap<>();
      query.put("response_type", "code");
      query.put("client_id", settings.getClientId());
      query.put("redirect_uri", settings.callbackUrl);
      if (withState) {
         settings.setAuthToken(Strings.isNullOrEmpty(settings.getAuthToken()) ? random(16) : settings.getAuthToken());
         query.put("state", settings.getAuthToken());
      }
      if (settings.usePkce) {
         settings.setPKCEVerifier(Strings.isNullOrEmpty(settings.getPkceVerifier()) ? random(32) : settings.getPkceVerifier());
         boolean sha = Strings.equalsIgnoreCase(settings.challengeMethod, "SHA256");
         query.put("code_challenge", sha ? Base64.getUrlEncoder().withoutPadding().encodeToString(
               MessageDigest.getInstance("SHA-256").digest(settings.getPkceVerifier().getBytes(StandardCharsets.US_ASCII))) : settings.getPkceVerifier());
         query.put("code_challenge_method", sha ? "S256" : "plain");
      }
      query.putAll(settings.getParameters());
      StringBuilder url = new StringBuilder(HttpExecutor.serverUrl(settings.authorizationUrl, settings.server));
      for (Map.Entry<String, String> e : query.entrySet()) {
         if (e.getValue() != null) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(Strings.urlEncode(e.getValue()));
         }
      }
      return url.toString();
   }

   /** A random URL-safe text of the given number of bytes (32 bytes give a 43-character PKCE verifier). */
   static String random(int bytes) {
      byte[] b = new byte[bytes];
      RANDOM.nextBytes(b);
      return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
   }
}
