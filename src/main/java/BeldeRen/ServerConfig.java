package BeldeRen;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a remoting server is started with: its options, users and databases. */
final class ServerConfig {
   /** When set, every query that is not on a system database goes to it. */
   public DataProvider crossDatabaseProvider;
   /** Server options by name, as setOption takes them (ListeningPort, MaxConnections …). */
   public final Map<String, Object> options = new LinkedHashMap<>();
   /** The users that may sign in, with their passwords. */
   public final Map<String, String> users = new LinkedHashMap<>();
   /** The user databases: name and DBURL (the connection string of the provider behind it). */
   public final Map<String, String> databases = new LinkedHashMap<>();
}
