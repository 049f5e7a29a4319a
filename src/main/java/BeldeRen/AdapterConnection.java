package BeldeRen;

/** A connection as the remoting server's providers use it: its metadata, and statements prepared and run on it. */
abstract class AdapterConnection {
   private final String statementClass;
   private final String tableClass;

   protected AdapterConnection(String statementClass, String tableClass) {
      this.statementClass = statementClass;
      this.tableClass = tableClass;
   }

   /** The kind of statements it runs. */
   public String getStatementClass() {
      return statementClass;
   }

   /** The kind of its tables, as INFORMATION_SCHEMA.TABLES shows it (BASE TABLE, SYSTEM VIEW). */
   public String getTableClass() {
      return tableClass;
   }

   public abstract void open() throws Exception;

   public abstract void close() throws Exception;

   public abstract SchemaObject[] getTables(String catalog, String schema, String table) throws Exception;

   public abstract SchemaObject[] getExportedKeys(String catalog, String schema, String table) throws Exception;

   public abstract PrimaryKey[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

   public abstract ForeignKey[] getForeignKeys(String catalog, String schema, String table) throws Exception;

   public abstract CatalogEntry[] getCatalogs(String table, String column) throws Exception;

   public abstract AdapterQuery prepareStatement(ExpressionHolder statement) throws Exception;

   public abstract ResultHandle executeStatement(AdapterQuery statement, ParameterList arguments) throws Exception;

   public abstract ResultHandle executeWithFetch(ExpressionHolder statement, ParameterList arguments, int fetchSize) throws Exception;

   public abstract int executeUpdate(ExpressionHolder statement, ParameterList arguments) throws Exception;

   public abstract ResultHandle executeQuery(String query, ParameterList arguments) throws Exception;

   public abstract ExpressionHolder rewriteQuery(ExpressionHolder expression, ParameterList arguments) throws Exception;
}
