package BeldeRen;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The OAuth tokens of a connection, kept in the file at OAuthSettingsLocation: read back into a sign-in request, and
 * at the opening of a connection with InitiateOAuth REFRESH or GETANDREFRESH, got or refreshed (op xeroauth) when
 * missing or expired, and stored again.
 */
public class OAuthSetup {
   private static final String[] TOKENS = {"OAuthAccessToken", "OAuthRefreshToken", "OAuthExpiresIn", "OAuthTokenTimestamp"};

   /** Gives a sign-in request the stored tokens where it has none. */
   public static void apply(ApiClient client) throws CommandException {
      Properties stored = load(client.get("OAuthSettingsLocation"));
      for (String name : TOKENS) {
         if (Strings.isNullOrEmpty(client.get(name)) && !Strings.isNullOrEmpty(stored.getProperty(name))) {
            client.set(name, stored.getProperty(name));
         }
      }
   }

   /** InitiateOAuth at the opening of a connection: the stored token while it lasts, else a refreshed or a new one. */
   public static void open(XeroConnection connection) throws CommandException {
      String initiate = Strings.coalesce(connection.get("InitiateOAuth"), "OFF");
      if (Strings.equalsIgnoreCase(initiate, "OFF")) {
         return;
      }
      Properties stored = load(connection.get("OAuthSettingsLocation"));
      for (String name : TOKENS) {
         if (Strings.isNullOrEmpty(connection.get(name)) && !Strings.isNullOrEmpty(stored.getProperty(name))) {
            connection.set(name, stored.getProperty(name));
         }
      }
      long expires = Strings.toLong(connection.get("OAuthTokenTimestamp"), 0) + 1000 * Strings.toLong(connection.get("OAuthExpiresIn"), 0);
      if (!Strings.isNullOrEmpty(connection.get("OAuthAccessToken")) && (expires == 0 || expires > System.currentTimeMillis())) {
         return;
      }
      ApiClient request = new ApiClient();
      if (!Strings.isNullOrEmpty(connection.get("OAuthRefreshToken"))) {
         request.set("grant_type", "refresh");
      } else if (Strings.equalsIgnoreCase(initiate, "GETANDREFRESH")) {
         request.set("authmode", "APP");
      } else {
         throw ExceptionFactory.create(new ApiException(ErrorCode.OAUTH, 0, "InitiateOAuth=REFRESH needs an OAuthAccessToken or OAuthRefreshToken; use GETANDREFRESH to sign in."));
      }
      Hashtable<String, Object> attributes = new Hashtable<>();
      attributes.put("connection", connection);
      CommandContext ctx = new CommandContext(request, attributes, row -> { });
      XeroConnectionConfigurer.configure(ctx, request, false);
      ApiClient[] rows = ctx.execute(new XeroAuthenticator(), request);
      Properties tokens = new Properties();
      tokens.putAll(stored);
      for (String name : TOKENS) {
         String value = name.equals("OAuthTokenTimestamp") ? String.valueOf(System.currentTimeMillis()) : rows[0].get(name.equals("OAuthExpiresIn") ? "ExpiresIn" : name);
         if (value != null) {
            tokens.setProperty(name, value);
            connection.set(name, value);
         }
      }
      String location = path(connection.get("OAuthSettingsLocation"));
      try {
         new File(location).getAbsoluteFile().getParentFile().mkdirs();
         try (FileWriter out = new FileWriter(location)) {
            tokens.store(out, "OAuth settings");
         }
      } catch (IOException e) {
         throw ExceptionFactory.wrap(e);
      }
   }

   private static Properties load(String location) throws CommandException {
      Properties stored = new Properties();
      File file = new File(path(location));
      if (!Strings.isNullOrEmpty(location) && file.isFile()) {
         try (FileReader in = new FileReader(file)) {
            stored.load(in);
         } catch (IOException e) {
            throw ExceptionFactory.wrap(e);
         }
      }
      return stored;
   }

   /** %APPDATA% is the user's application-data folder (the home folder where there is none). */
   static String path(String location) {
      String appData = Strings.coalesce(System.getenv("APPDATA"), System.getProperty("user.home"));
      String path = Strings.coalesce(location, "").replace("%APPDATA%", appData);
      return File.separatorChar == '\\' ? path : path.replace('\\', '/');
   }
}
