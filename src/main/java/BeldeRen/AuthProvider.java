package BeldeRen;

/** The connection's authentication: the token of a request and the OAuth settings of the API client. */
public class AuthProvider {
   /** The credentials of the request: the OAuthAccessToken of the request item or of the connection. */
   public static Credentials forContext(CommandContext ctx) {
      String token = ctx.getValue("OAuthAccessToken");
      XeroConnection connection = (XeroConnection) ctx.getAttribute("connection");
      if (Strings.isNullOrEmpty(token) && connection != null) {
         token = connection.getProperty("OAuthAccessToken");
      }
      return new Credentials(token);
   }

   public static Credentials getCredentials(CommandContext ctx) { return forContext(ctx); }
   public static Credentials getAuthenticator(CommandContext ctx) { return forContext(ctx); }
   public static Credentials fromContext(CommandContext ctx) { return forContext(ctx); }

   /** Copies the OAuth client of the connection; without one the provider's own app is used. */
   public static void apply(ApiClient client, XeroConnection connection) {
      for (String name : new String[] {"OAuthClientId", "OAuthClientSecret", "InitiateOAuth"}) {
         if (Strings.isNullOrEmpty(client.get(name)) && !Strings.isNullOrEmpty(connection.get(name))) {
            client.set(name, connection.get(name));
         }
      }
      client.set("IsCDataApp", Strings.isNullOrEmpty(client.get("OAuthClientId")) ? "true" : "false");
   }

   /** The table-level attributes of a table of the connection's Schema (its schema script joined with XeroTableDefinitions). */
   public static Attributes resolveSettings(ConfigSource settings, String catalog, String schema, String table, boolean unused, boolean unused2) throws CommandException {
      return new Attributes(((XeroConnection) settings).script(table).info);
   }
}
