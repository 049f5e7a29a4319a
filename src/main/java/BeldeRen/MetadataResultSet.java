package BeldeRen;

import java.util.List;

/** The rows of a metadata table; its columns are those of the table's child result. */
public class MetadataResultSet extends ListResult {
   private final CompositeExpression select;

   public MetadataResultSet(DriverConnection connection, CompositeExpression select, List<?> rows) {
      super(null, rows);
      this.select = select;
   }

   @Override
   public ColumnInfo[] getColumns() {
      Object columns = childResults.get(Strings.coalesce(select.getTableName(), "").toLowerCase());
      return columns == null ? new ColumnInfo[0] : ((QueryResult) columns).getColumns();
   }
}
