/*
 * Serves status counters in the same two-column tables as the system variables. It reuses the
 * parent's column and row building, but replaces the variable map with three live counters.
 */
package BeldeRen;

import java.util.LinkedHashMap;
import java.util.Map;

/** The server's status counters: INFORMATION_SCHEMA.GLOBAL_STATUS and SESSION_STATUS. */
final class StatusProvider extends SystemVariablesProvider {
   public StatusProvider(MySqlServer server) {
      super(server, "GLOBAL_STATUS", "SESSION_STATUS");
   }

   @Override
   public Map<String, String> getVariables() {
      // Insertion order makes the rows come out as Uptime, Threads_connected, Connections, and
      // names match case-sensitively, unlike the parent's map.
      Map<String, String> v = new LinkedHashMap<>();
      // Whole seconds since server.started, which is in milliseconds; for example, 125400 ms
      // elapsed gives 125.
      v.put("Uptime", "" + (System.currentTimeMillis() - server.started) / 1000);
      v.put("Threads_connected", "" + server.connections.size());
      v.put("Connections", "" + server.getConnectionCount());
      return v;
   }
}
