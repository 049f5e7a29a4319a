/*
 * Holds a statement's result as a ResultSource. The catalog name, the column definitions and the
 * rows are fixed at construction, and the getters return them as given.
 */
package BeldeRen;

/** The rows a statement gave on a database. */
final class StatementResultSource extends ResultSource {
   private final String catalog;
   private final ColumnDefinition[] columns;
   private final QueryResult rows;

   public StatementResultSource(String catalog, ColumnDefinition[] columns, QueryResult rows) {
      this.catalog = catalog;
      this.columns = columns;
      this.rows = rows;
   }

   public String getCatalog() {
      return catalog;
   }

   @Override
   public ColumnDefinition[] getColumns() {
      return columns;
   }

   @Override
   public QueryResult getRows() {
      return rows;
   }
}
