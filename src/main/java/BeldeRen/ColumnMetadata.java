/*
 * Wraps a column array for lookup by position or by name ignoring case, and serves type and
 * attribute lookups through the FieldSchema methods. getColumnIndex returns -1 for an unknown
 * name. getAttribute turns that into null and getType into VARCHAR, but columnAt, getName and
 * isPrimaryKey index the array directly.
 */
package BeldeRen;

/** The columns of a table with their schema attributes ("other:xPath", "Required" ≡ "info:Required", names without case). */
public class ColumnMetadata implements FieldSchema {
   private final ColumnInfo[] columns;

   public ColumnMetadata(ColumnInfo[] columns) {
      this.columns = columns;
   }

   public int size() {
      return columns.length;
   }

   public ColumnInfo columnAt(int index) {
      return columns[index];
   }

   public String getName(int index) {
      return columns[index].getName();
   }

   public String getAttribute(int index, String name) {
      if (index < 0 || index >= columns.length) {
         return null;
      }
      String value = columns[index].getAttribute(name);
      if (value == null && name.equalsIgnoreCase("Required")) {
         value = columns[index].getAttribute("info:Required");
      }
      // This is the reverse fallback: asking for "info:Required" finds a plain "Required" value.
      return value == null && name.equalsIgnoreCase("info:Required") ? columns[index].getAttribute("Required") : value;
   }

   public String getColumnAttribute(String column, String name) {
      return getAttribute(getColumnIndex(column), name);
   }

   public boolean isPrimaryKey(int index) {
      return columns[index].isPrimaryKey();
   }

   public ColumnInfo findColumn(String name) {
      int index = getColumnIndex(name);
      return index < 0 ? null : columns[index];
   }

   public int getType(int index) {
      // Only a negative index is caught here. An index past the end still throws.
      return index < 0 ? java.sql.Types.VARCHAR : columns[index].getSqlType();
   }

   public int typeOf(String name) {
      return getType(getColumnIndex(name));
   }

   @Override
   public int getColumnIndex(String name) {
      for (int i = 0; i < columns.length; i++) {
         // The first column whose name matches without case wins.
         if (columns[i].getName().equalsIgnoreCase(name)) {
            return i;
         }
      }
      return -1;
   }

   @Override
   public int getDataType(int index) {
      return getType(index);
   }

   @Override
   public String getProperty(int index, String attribute) {
      return getAttribute(index, attribute);
   }
}
