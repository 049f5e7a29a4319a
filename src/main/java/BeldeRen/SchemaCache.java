/*
 * Caches column lists per database and table, keyed case-insensitively as database.table. A null
 * answer from the provider is not cached, so the provider is asked again next time.
 */
package BeldeRen;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The column lists of the databases' tables, read once from their providers. */
final class SchemaCache {
   private final Map<String, ColumnInfo[]> columns = new ConcurrentHashMap<>();

   public ColumnInfo[] getColumns(Database database, String table) throws Exception {
      String key = (database.getName() + "." + table).toLowerCase();
      ColumnInfo[] found = columns.get(key);
      if (found == null) {
         found = database.getProvider().getColumns(null, database.getName(), table);
         if (found != null) columns.put(key, found);
      }
      return found;
   }
}
