package BeldeRen;

/** A database's provider: runs whole statements through the SQL engine over the database's tables. */
final class ProviderBase implements DataProvider {
   private final Connection2 source;

   public ProviderBase(Connection2 source) {
      this.source = source;
   }

   @Override
   public String[] getTables() throws Exception {
      return source.getTables();
   }

   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
      return source.getColumns(catalog, schema, table);
   }

   @Override
   public QueryResult execute(Container statement, ParameterList parameters) throws Exception {
      return source.getQueryEngine().prepare(source, QueryPlanner.REWRITE, statement.toString()).execute(parameters);
   }
}
