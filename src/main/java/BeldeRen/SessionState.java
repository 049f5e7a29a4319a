/*
 * Wraps a connection, its session, the server and the client's character set code, and answers
 * each question by reading through to them at call time, so a change to the session's current
 * database shows up at once.
 */
package BeldeRen;

import java.nio.charset.Charset;

/** What a command handler reads of its session: the server, catalog, current database, user and connection. */
final class SessionState {
   private final ClientBridge connection;
   private final Session session;
   private final AbstractServer server;
   private final int charsetCode;

   public SessionState(ClientBridge connection, Session session, AbstractServer server, int charsetCode) {
      this.connection = connection;
      this.session = session;
      this.server = server;
      this.charsetCode = charsetCode;
   }

   public ClientBridge getConnection() {
      return connection;
   }

   public Session getSession() {
      return session;
   }

   public AbstractServer getServer() {
      return server;
   }

   /**
    * getCatalog and getMetadata both return the same server catalog.
    */
   public Catalog getCatalog() {
      return server.catalog;
   }

   public Catalog getMetadata() {
      return server.catalog;
   }

   public ServerConfig getConfig() {
      return server.config;
   }

   public boolean hasCurrentDatabase() {
      return session.currentSchema != null;
   }

   /**
    * Needs a current database; with a null currentSchema this throws NullPointerException, so
    * callers check hasCurrentDatabase first.
    */
   public String getCurrentDatabase() {
      return session.currentSchema.getName();
   }

   public boolean hasDatabase(String name) {
      return server.catalog.find(name) != null;
   }

   public String getId() {
      return "" + connection.id;
   }

   public int getSessionId() {
      return connection.id;
   }

   /**
    * Maps the stored code to a Charset through TextDecoder on every call.
    */
   public Charset getCharset() {
      return TextDecoder.charset(charsetCode);
   }

   public int getCharsetCode() {
      return charsetCode;
   }

   public int getFlags() {
      return connection.getCapabilities();
   }
}
