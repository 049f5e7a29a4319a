/*
 * Serves a single system table, ENGINES, with six fixed column names and one row that is built
 * anew on each getRows call.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/** What the server is: INFORMATION_SCHEMA.ENGINES, its one engine being the provider behind the databases. */
final class ServerInfoProvider extends SystemTableProvider {
   public ServerInfoProvider(MySqlServer server) {
      super(server);
   }

   @Override
   public String[] getTables() {
      return new String[] {"ENGINES"};
   }

   @Override
   public ColumnInfo[] getColumns(String table) {
      return columns(table, "ENGINE", "SUPPORT", "COMMENT", "TRANSACTIONS", "XA", "SAVEPOINTS");
   }

   @Override
   public List<Object[]> getRows(String table) {
      List<Object[]> rows = new ArrayList<>();
      // The values follow the column order given by getColumns, and only COMMENT varies, since it
      // starts with the server's protocol name.
      rows.add(new Object[] {"Xero", "DEFAULT", server.protocol + " remoting of the Xero accounting API", "NO", "NO", "NO"});
      return rows;
   }
}
