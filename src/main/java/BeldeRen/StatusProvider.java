package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/** The server's status counters: INFORMATION_SCHEMA.GLOBAL_STATUS and SESSION_STATUS. */
final class StatusProvider extends SystemTableProvider {
   public StatusProvider(MySqlServer server) {
      super(server);
   }

   @Override
   public String[] getTables() {
      return new String[] {"GLOBAL_STATUS", "SESSION_STATUS"};
   }

   @Override
   public ColumnInfo[] getColumns(String table) {
      return columns(table, "VARIABLE_NAME", "VARIABLE_VALUE");
   }

   @Override
   public List<Object[]> getRows(String table) {
      List<Object[]> rows = new ArrayList<>();
      rows.add(new Object[] {"Uptime", "" + (System.currentTimeMillis() - server.started) / 1000});
      rows.add(new Object[] {"Threads_connected", "" + server.connections.size()});
      rows.add(new Object[] {"Connections", "" + server.getConnectionCount()});
      return rows;
   }
}
