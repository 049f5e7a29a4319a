/*
 * Serves rows from a list as a forward-only cursor; each row is an Object array indexed by column.
 */
package BeldeRen;

import java.util.List;

/** A query result over rows held in memory. */
public class ListResult extends QueryResultSet {
   private final ColumnInfo[] columns;
   private final List<?> rows;
   /**
    * -1 places the cursor before the first row, so the first next call moves it to row 0.
    */
   private int row = -1;

   public ListResult(ColumnInfo[] columns, List<?> rows) {
      this.columns = columns;
      this.rows = rows;
   }

   @Override
   public boolean next() {
      return ++row < rows.size();
   }

   @Override
   public Object getValue(int column) {
      return ((Object[]) rows.get(row))[column];
   }

   @Override
   public ColumnInfo[] getColumns() {
      return columns;
   }

   @Override
   public long getAffectedRows() {
      return -1;
   }
}
