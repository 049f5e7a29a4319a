/*
 * Reads the string rows of a temporary table forward only; next must be called before any value is
 * read.
 */
package BeldeRen;

import java.util.List;
import java.util.Vector;

/** A cursor over the rows of a temporary table. */
public class RowReader {
   private final List<ColumnInfo> columns;
   private final List<Vector<String>> rows;
   private int row = -1;

   RowReader(List<ColumnInfo> columns, List<Vector<String>> rows) {
      this.columns = columns;
      this.rows = rows;
   }

   public boolean next() {
      return ++row < rows.size();
   }

   public boolean hasValue(int index) {
      // An index out of range, such as the -1 that findColumn returns for an unknown name, counts
      // as no value.
      return index >= 0 && index < rows.get(row).size() && rows.get(row).get(index) != null;
   }

   public String getString(int index) {
      return hasValue(index) ? rows.get(row).get(index) : null;
   }

   public int findColumn(String name) {
      for (int i = 0; i < columns.size(); i++) {
         // The first match wins, ignoring case.
         if (columns.get(i).getName().equalsIgnoreCase(name)) {
            return i;
         }
      }
      return -1;
   }
}
