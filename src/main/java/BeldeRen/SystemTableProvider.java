package BeldeRen;

import java.sql.Types;
import java.util.List;

/** A provider of INFORMATION_SCHEMA tables that the server computes from its own state. */
abstract class SystemTableProvider {
   protected final MySqlServer server;

   protected SystemTableProvider(MySqlServer server) {
      this.server = server;
   }

   public abstract String[] getTables();

   public abstract ColumnInfo[] getColumns(String table);

   public abstract List<Object[]> getRows(String table);

   /** Text columns; a name ending in '#' is a BIGINT column. */
   static ColumnInfo[] columns(String table, String... names) {
      ColumnInfo[] result = new ColumnInfo[names.length];
      for (int i = 0; i < names.length; i++) {
         boolean number = names[i].endsWith("#");
         String name = number ? names[i].substring(0, names[i].length() - 1) : names[i];
         result[i] = new ColumnInfo(i, "INFORMATION_SCHEMA", "INFORMATION_SCHEMA", table, table, name, name, number ? Types.BIGINT : Types.VARCHAR,
               0, number ? 20 : 512, 0, 0, false, false, true, true, false, false, false, null, null, null);
      }
      return result;
   }
}
