/*
 * Holds the server, session id, server configuration and provider registry for one client session,
 * each set once in the constructor.
 */
package BeldeRen;

/** The session of a MySQL client. */
final class DefaultSession extends SessionBase {
   final MySqlServer server;
   final String id;
   final ServerConfig config;
   final ProviderRegistry providers;

   public DefaultSession(MySqlServer server, String id, ServerConfig config, ProviderRegistry providers) {
      this.server = server;
      this.id = id;
      this.config = config;
      this.providers = providers;
   }
}
