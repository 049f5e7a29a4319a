package BeldeRen;

import java.util.List;

/** The rows of a metadata table; its columns are those of the table's child result. */
public class MetadataResultSet extends QueryResultSet {
   private final CompositeExpression select;
   private final List<?> rows;
   private int row = -1;

   public MetadataResultSet(DriverConnection connection, CompositeExpression select, List<?> rows) {
      this.select = select;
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
      Object columns = childResults.get(Strings.coalesce(select.getTableName(), "").toLowerCase());
      return columns == null ? new ColumnInfo[0] : ((QueryResult) columns).getColumns();
   }

   @Override
   public long getAffectedRows() {
      return -1;
   }
}
