package BeldeRen;

/**
 * Pairs the columns an INSERT ... SELECT writes with the columns of its source rows: columns[i] is the target column,
 * positions[i] the index of the source column in the reader.
 */
public class RowMapper {
   public final ColumnInfo[] columns;
   public final int[] positions;

   public RowMapper(RowReader reader, ConditionList<Statement> source, ConditionList<Statement> target, Object unused, ColumnMetadata meta,
         XeroConnection connection, boolean byName) throws CommandException {
      boolean star = source.size() == 1 && source.get(0) instanceof StarItem;
      int n = star ? target.size() : Math.min(source.size(), target.size());
      columns = new ColumnInfo[n];
      positions = new int[n];
      for (int i = 0; i < n; i++) {
         ColumnInfo column = meta.findColumn(target.get(i).getName());
         if (column == null) {
            throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, "Unknown column " + target.get(i).getName() + "."));
         }
         columns[i] = column;
         // a source item is found by its name: its alias, the column it reads, or (for *) the target column's name
         Statement item = star ? target.get(i) : source.get(i);
         String name = item.getName() == null && item.getValueNode() instanceof ColumnReference ? ((ColumnReference) item.getValueNode()).getColumnName() : item.getName();
         positions[i] = byName || star ? reader.findColumn(name) : i;
      }
   }
}
