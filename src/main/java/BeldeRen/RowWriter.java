/*
 * Fills a TempTables table: setColumns replaces its column list, and addRow appends each row
 * vector as given.
 */
package BeldeRen;

import java.util.List;
import java.util.Vector;

/** Writes rows into a temporary table. */
public class RowWriter {
   private final TempTables.Table table;

   RowWriter(TempTables.Table table) {
      this.table = table;
   }

   public void setColumns(ColumnInfo[] columns) {
      table.columns.clear();
      table.columns.addAll(List.of(columns));
   }

   public void addRow(Vector<String> values) {
      table.rows.add(values);
   }
}
