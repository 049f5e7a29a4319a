/*
 * Wraps a QueryResult and forwards cursor calls to it. When built from columns alone, it acts as
 * an empty result that carries only metadata.
 */
package BeldeRen;

/** The result of a statement run through an adapter: its rows or count, or only its columns when opened for metadata. */
final class ResultHandle extends QueryResult {
   private final QueryResult rows;
   private final ColumnInfo[] columns;

   public ResultHandle(QueryResult rows) {
      this.rows = rows;
      // The columns are taken from the wrapped result once, at construction.
      this.columns = rows.getColumns();
   }

   public ResultHandle(ColumnInfo[] columns) {
      this.rows = null;
      this.columns = columns;
   }

   @Override
   public void open() throws Exception {
      if (rows != null) rows.open();
   }

   @Override
   public boolean next() throws Exception {
      // With no rows, next is false at once.
      return rows != null && rows.next();
   }

   @Override
   public Object getValue(int column) throws Exception {
      return rows.getValue(column);
   }

   @Override
   public ColumnInfo[] getColumns() {
      return columns;
   }

   public ColumnInfo[] getMetadata() {
      return columns;
   }

   @Override
   public long getAffectedRows() {
      // -1 marks a metadata-only handle; getUpdateCount casts this value to int.
      return rows == null ? -1 : rows.getAffectedRows();
   }

   public int getUpdateCount() {
      return (int) getAffectedRows();
   }

   @Override
   public void close() throws Exception {
      if (rows != null) rows.close();
   }
}
