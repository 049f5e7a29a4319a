/*
 * Builds a fresh map of server variables on each call and serves it both as single lookups and as
 * two-column INFORMATION_SCHEMA tables. Most values are fixed strings. The port, maximum
 * connections, SSL state and default time zone are read from the server or the JVM at call time.
 * Table names come from the constructor, so a subclass can reuse the column and row logic with its
 * own names and its own map.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/** The server's system variables: INFORMATION_SCHEMA.GLOBAL_VARIABLES and SESSION_VARIABLES, and the values of @@name. */
class SystemVariablesProvider extends SystemTableProvider {
   /**
    * The table names this provider answers for; each gets the same columns and the same rows.
    */
   private final String[] tables;

   public SystemVariablesProvider(MySqlServer server) {
      this(server, "GLOBAL_VARIABLES", "SESSION_VARIABLES");
   }

   /** A table of names and values under these names (StatusProvider's counters). */
   SystemVariablesProvider(MySqlServer server, String... tables) {
      super(server);
      this.tables = tables;
   }

   /** The variables with their values now. */
   public Map<String, String> getVariables() {
      // A case-insensitive sorted map, so @@VERSION and @@version find the same entry and rows
      // come out in name order.
      Map<String, String> v = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      v.put("version", ConnectionHandler.VERSION);
      v.put("version_comment", "Xero MySQL Remoting");
      v.put("protocol_version", "10");
      v.put("port", "" + server.getListeningPort());
      v.put("hostname", "127.0.0.1");
      v.put("max_allowed_packet", "16777216");
      v.put("net_buffer_length", "16384");
      v.put("wait_timeout", "28800");
      v.put("interactive_timeout", "28800");
      v.put("net_write_timeout", "60");
      v.put("autocommit", "1");
      v.put("sql_mode", "NO_BACKSLASH_ESCAPES");
      v.put("time_zone", "SYSTEM");
      v.put("system_time_zone", TimeZone.getDefault().getID());
      // Six character_set_ entries here and three collation_ entries below, each with the same
      // value.
      for (String name : new String[] {"client", "connection", "results", "server", "database", "system"}) v.put("character_set_" + name, "utf8mb4");
      for (String name : new String[] {"connection", "server", "database"}) v.put("collation_" + name, "utf8mb4_general_ci");
      v.put("lower_case_table_names", "1");
      v.put("transaction_isolation", "READ-COMMITTED");
      v.put("tx_isolation", "READ-COMMITTED");
      v.put("transaction_read_only", "0");
      v.put("tx_read_only", "0");
      v.put("max_connections", "" + server.getMaxConnections());
      v.put("default_storage_engine", "Xero");
      // YES only when the server has an SSL context.
      v.put("have_ssl", server.getSslContext() != null ? "YES" : "DISABLED");
      v.put("license", "Commercial");
      return v;
   }

   /**
    * Builds the whole map for a single lookup, through the overridable getVariables; a name not in
    * the map gives null.
    */
   public String get(String name) {
      return getVariables().get(name);
   }

   @Override
   public String[] getTables() {
      return tables;
   }

   @Override
   public ColumnInfo[] getColumns(String table) {
      return columns(table, "VARIABLE_NAME", "VARIABLE_VALUE");
   }

   @Override
   public List<Object[]> getRows(String table) {
      List<Object[]> rows = new ArrayList<>();
      // One row per variable, name then value, whatever table is asked for.
      for (Map.Entry<String, String> e : getVariables().entrySet()) rows.add(new Object[] {e.getKey(), e.getValue()});
      return rows;
   }
}
