package BeldeRen;

/** Names of the provider's own tables: the metadata tables (sys_*), whose rows are not counted as served data. */
public class TableNames {
   public static boolean isMetadata(String table) {
      return table != null && table.toLowerCase().startsWith("sys_");
   }

   public static boolean isCounted(String table) {
      return !isMetadata(table);
   }
}
