package BeldeRen;

/** A column of a table's primary key, with its position in the key. */
final class PrimaryKey {
   final String table, column;
   final int sequence;

   public PrimaryKey(String table, String column, int sequence) {
      this.table = table;
      this.column = column;
      this.sequence = sequence;
   }
}
