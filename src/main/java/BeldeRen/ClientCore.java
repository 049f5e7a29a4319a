package BeldeRen;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The OAuth sign-in client behind ApiClient2. refreshToken() posts to TokenUrl, signed in with the client id (the
 * message's app id, else the setting ClientId) and the secret (the Store), a refresh_token grant when the message holds
 * a refresh token, else an authorization_code grant for auth data, else a password grant for credentials; the reply's
 * fields (JSON strings decoded, null for none) replace the previous reply's in the message, the refresh token kept
 * unless the reply gives one. A credentials message of a non-zero kind (fail open) reports an error without throwing.
 */
class ClientCore extends ComponentBase {
   private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");
   private final ClientCallback callback;
   private byte[] store = new byte[0];

   public ClientCore(ClientCallback callback, Object owner) {
      super("OAuth", callback, owner);
      this.callback = callback;
      configuring = true;
      set("TokenUrl", "https://identity.xero.com/connect/token");
      set("ClientId", "");
      set("Charset", "UTF-8");
      configuring = false;
   }

   public void setOverwrite(boolean value) { set("Overwrite", value); }
   public void setStore(byte[] value) { store = value == null ? new byte[0] : value; }
   public void setStorePassword(String value) { set("StorePassword", value); }
   public void setStoreType(int value) { set("StoreType", value); }
   public void setFormat(String value) { set("Format", value); }
   public String getCharset() { return get("Charset"); }

   public String lookup(String request) {
      return config(request);
   }

   /** Gets new tokens for the message's credentials, auth data or refresh token; returns the access token. */
   public String refreshToken() {
      Message m = getMessage();
      if (m == null) {
         throw new ComponentException(601, "No credentials to sign in with.");
      }
      String form = m.getRefreshToken() != null ? "grant_type=refresh_token&refresh_token=" + encode(m.getRefreshToken())
            : m.getPart(1) == null ? "grant_type=authorization_code&code=" + encode(Strings.fromBytes(m.getData()))
            : "grant_type=password&username=" + encode(m.getPart(0)) + "&password=" + encode(m.getPart(1)) + (m.getPart(3) == null ? "" : "&mfa_code=" + encode(m.getPart(3)));
      String clientId = Strings.orDefault(m.getPart(2), get("ClientId"));
      try {
         HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(get("TokenUrl")))
               .header("Content-Type", "application/x-www-form-urlencoded")
               .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(Strings.toBytes(clientId + ":" + new String(store, getCharset()))))
               .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
         String refreshToken = m.getRefreshToken();
         m.clear();
         m.set("refresh_token", refreshToken);
         for (Matcher f = FIELD.matcher(reply.body()); f.find();) {
            m.set(f.group(1), f.group(2) != null ? decode(f.group(2)) : "null".equals(f.group(3)) ? null : f.group(3));
         }
         boolean ok = reply.statusCode() == 200 && m.getAccessToken() != null;
         callback.onResponse(Strings.toBytes(reply.body()), m.getUserId(), "token", form.substring(11, form.indexOf('&')), ok);
         if (!ok) {
            throw new ComponentException(602, "Sign-in refused (" + reply.statusCode() + "): " + Strings.orDefault(m.getErrorCode(), reply.body()));
         }
         return m.getAccessToken();
      } catch (java.io.IOException | InterruptedException | ComponentException e) {
         String text = e instanceof ComponentException ? e.getMessage() : "Sign-in failed: " + e.getMessage();
         onError(602, text);
         if (m.getType() != 0) {
            return "";
         }
         throw e instanceof ComponentException ? (ComponentException) e : new ComponentException(602, text);
      }
   }

   private static String encode(String value) {
      return URLEncoder.encode(Strings.orDefault(value, ""), StandardCharsets.UTF_8);
   }

   private static String decode(String value) {
      try {
         return new ValueDecoder().decode(value, true);
      } catch (Exception e) {
         return value;
      }
   }

   @Override
   public void reset() {
      super.reset();
      store = new byte[0];
   }

   @Override
   public void onError(int code, String description) {
      callback.onError(code, description, name);
   }
}
