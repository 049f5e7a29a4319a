package BeldeRen;

/** Runs the statements of one kind of table (the metadata tables) on a connection. */
public interface StatementExecutor {
   void setConnection(ConnectionHandle connection);

   ExecutionResult describe(QueryRequest request) throws Exception;

   ExecutionResult describe(ParsedStatement statement) throws Exception;

   ExecutionResult describeParameters(QueryRequest request) throws Exception;

   ColumnInfo[] getColumns(String catalog, String schema, String table, String pattern) throws Exception;

   QueryResultSet executeQuery(ParsedStatement statement, ExecutionContext context, int settings) throws Exception;

   ParsedStatement parse(QueryRequest request) throws Exception;
}
