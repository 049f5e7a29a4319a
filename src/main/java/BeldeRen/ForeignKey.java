package BeldeRen;

/** A column of a table that refers to another table's primary key. */
final class ForeignKey {
   final String table, column, primaryTable, primaryColumn;

   public ForeignKey(String table, String column, String primaryTable, String primaryColumn) {
      this.table = table;
      this.column = column;
      this.primaryTable = primaryTable;
      this.primaryColumn = primaryColumn;
   }
}
