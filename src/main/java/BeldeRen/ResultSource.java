package BeldeRen;

/** A result set to send: its column definitions and its rows; a prepared statement's goes in binary rows. */
abstract class ResultSource {
   private boolean prepared;

   public abstract ColumnDefinition[] getColumns();

   public abstract QueryResult getRows();

   public boolean isPrepared() {
      return prepared;
   }

   public void setPrepared(boolean prepared) {
      this.prepared = prepared;
   }
}
