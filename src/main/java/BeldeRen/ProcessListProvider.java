/*
 * Builds one PROCESSLIST row for each entry of server.connections, read from each client's session
 * and socket at the time getRows is called.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/** The connected clients: INFORMATION_SCHEMA.PROCESSLIST. */
final class ProcessListProvider extends SystemTableProvider {
   public ProcessListProvider(MySqlServer server) {
      super(server);
   }

   @Override
   public String[] getTables() {
      return new String[] {"PROCESSLIST"};
   }

   @Override
   public ColumnInfo[] getColumns(String table) {
      return columns(table, "ID#", "USER", "HOST", "DB", "COMMAND", "TIME#", "STATE", "INFO");
   }

   @Override
   public List<Object[]> getRows(String table) {
      List<Object[]> rows = new ArrayList<>();
      for (ClientBridge c : server.connections) {
         Session s = c.session;
         // USER and DB are null while a client has no session, user or schema; HOST joins the
         // remote address and port.
         rows.add(new Object[] {(long) c.id, s == null || s.user == null ? null : s.user.getName(),
               c.socket.getInetAddress().getHostAddress() + ":" + c.socket.getPort(),
               s == null || s.currentSchema == null ? null : s.currentSchema.getName(), c.command,
               (System.currentTimeMillis() - c.started) / 1000, "", null});
      }
      return rows;
   }
}
