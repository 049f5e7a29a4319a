package BeldeRen;

import java.sql.Types;

/** A result's rows read one after another; a date-time column's text values are read as date-times. */
final class ResultStream {
   private final QueryResult rows;
   private final ColumnInfo[] columns;

   public ResultStream(QueryResult rows) {
      this.rows = rows;
      this.columns = rows.getColumns();
   }

   public boolean next() throws Exception {
      return rows.next();
   }

   public Object getValue(int column) throws Exception {
      switch (columns[column].getType()) {
         case Types.DATE: return ResultEncoder.temporal(ColumnDefinition.DATE, rows.getValue(column));
         case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return ResultEncoder.temporal(ColumnDefinition.DATETIME, rows.getValue(column));
         default: return rows.getValue(column);
      }
   }

   /** The value as the type asks: text for VARCHAR, else the value itself. */
   public Object getTypedValue(int column, int type) throws Exception {
      Object value = getValue(column);
      return type == Types.VARCHAR ? ValueConverter.asString(value, null) : value;
   }

   public void close() throws Exception {
      rows.close();
   }
}
