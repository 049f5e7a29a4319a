package BeldeRen;

/** A result of columns only: the shape of a table. */
public class ColumnListResult extends ListResult {
   public ColumnListResult(ColumnInfo[] columns) {
      super(columns, new java.util.ArrayList<>());
   }
}
