/*
 * Turns result columns described in java.sql.Types into ColumnDefinitions for the MySQL protocol,
 * choosing for each a type code, display length, flags and decimals. The array form maps each
 * column in order, keeping positions the same.
 */
package BeldeRen;

import java.sql.Types;

/** Describes a result's columns (java.sql.Types) in MySQL's terms. */
final class ColumnMapper {
   public static ColumnDefinition[] map(QueryResult rows, int flags) {
      ColumnInfo[] columns = rows.getColumns();
      ColumnDefinition[] result = new ColumnDefinition[columns.length];
      for (int i = 0; i < columns.length; i++) result[i] = map(columns[i]);
      return result;
   }

   static ColumnDefinition map(ColumnInfo c) {
      // The length starts as the column's size, and a column that is not nullable starts with the
      // NOT_NULL flag.
      int type, length = c.getSize(), flags = c.isNullable() ? 0 : ColumnDefinition.NOT_NULL;
      switch (c.getType()) {
         case Types.BIT: case Types.BOOLEAN: case Types.TINYINT: type = ColumnDefinition.TINY; length = 4; break;
         case Types.SMALLINT: type = ColumnDefinition.SHORT; length = 6; break;
         case Types.INTEGER: type = ColumnDefinition.LONG; length = 11; break;
         case Types.BIGINT: type = ColumnDefinition.LONGLONG; length = 20; break;
         case Types.REAL: case Types.FLOAT: case Types.DOUBLE: type = ColumnDefinition.DOUBLE; length = 22; break;
         // The length is at least 20, plus 2: size 10 gives 22 and size 30 gives 32.
         case Types.DECIMAL: case Types.NUMERIC: type = ColumnDefinition.NEWDECIMAL; length = Math.max(length, 20) + 2; break;
         case Types.DATE: type = ColumnDefinition.DATE; length = 10; break;
         case Types.TIME: type = ColumnDefinition.TIME; length = 8; break;
         case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: type = ColumnDefinition.DATETIME; length = 19; break;
         case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
            // Binary columns keep the column's own size as their length.
            type = ColumnDefinition.BLOB; flags |= ColumnDefinition.BINARY; break;
         // Any other type is sent as text with four times the size: size 50 gives 200, and a size
         // of zero or less becomes 2000, giving 8000.
         default: type = ColumnDefinition.VAR_STRING; length = (length <= 0 ? 2000 : length) * 4;
      }
      if (c.isPrimaryKey()) flags |= ColumnDefinition.PRI_KEY;
      // The table alias is preferred for the visible table, while orgTable always gets the real
      // table name.
      String table = Strings.orDefault(c.getTableAlias(), Strings.orDefault(c.getTableName(), ""));
      // The schema field takes the catalog, else the schema. A negative length (for example a
      // binary column of size -1) becomes 0. Decimals are the scale (at least 0) for NEWDECIMAL,
      // 31 for DOUBLE and 0 for every other type.
      return new ColumnDefinition(Strings.orDefault(c.getCatalog(), Strings.orDefault(c.getSchema(), "")), table,
            Strings.orDefault(c.getTableName(), ""), c.getLabel(), c.getName(), type, Math.max(length, 0), flags,
            type == ColumnDefinition.NEWDECIMAL ? Math.max(c.getScale(), 0) : type == ColumnDefinition.DOUBLE ? 31 : 0);
   }
}
