package BeldeRen;

/** Gives the API client the connection's OAuth callback URL, or the default one. */
public class CallbackUrlDefaults {
   public static void apply(XeroConnection connection, ApiClient client, String defaultUrl) throws CommandException {
      if (Strings.isNullOrEmpty(client.get("CallbackURL"))) {
         client.set("CallbackURL", Strings.coalesce(connection.get("CallbackURL"), defaultUrl));
      }
   }
}
