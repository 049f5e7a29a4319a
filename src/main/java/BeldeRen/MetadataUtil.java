package BeldeRen;

/** Lookups of a connection's table metadata and of the constants a WHERE clause gives. */
public class MetadataUtil {
   public static ColumnInfo[] getColumns(XeroConnection connection, String catalog, String schema, String table) throws CommandException {
      return connection.getColumns(catalog, schema, table);
   }

   public static TableDefinition getTableDefinition(XeroConnection connection, String catalog, String schema, String table, boolean unused, boolean unused2) throws CommandException {
      return new TableDefinition(connection.script(table).info);
   }

   /** The value a statement list assigns to the column (SET col = value), or null. */
   public static String findStatementValue(ConditionList<Statement> statements, String column) {
      for (Statement s : statements) {
         if (Strings.equalsIgnoreCase(s.getName(), column) && s.getValueNode() != null) {
            return s.getValueNode().evaluate().asString(null);
         }
      }
      return null;
   }

   /** The constant the WHERE compares the column with (col = value), or null. */
   public static String findExpressionValue(Expression where, String column) {
      String value = XeroFilterBuilder.findValueForField(where, column);
      return Strings.isNullOrEmpty(value) ? null : value;
   }
}
