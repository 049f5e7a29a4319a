package BeldeRen;

/** A statement of a connection: its SQL run through the connection's engine; fetch mode 2 opens it for its columns only. */
final class QueryStatement {
   private final Connection2 connection;
   private final ExpressionHolder parsed;
   private final int flags;
   private int fetchMode;

   public QueryStatement(Connection2 connection, ExpressionHolder parsed, int flags) {
      this.connection = connection;
      this.parsed = parsed;
      this.flags = flags;
   }

   public ExpressionHolder getParsedQuery() {
      return parsed;
   }

   public void setFetchMode(int fetchMode) {
      this.fetchMode = fetchMode;
   }

   public ResultHandle execute(ParameterList arguments) throws Exception {
      return new ResultHandle(connection.getQueryEngine().prepare(connection, flags, parsed.toString()).execute(arguments));
   }

   /** Runs it without parameters; in fetch mode 2 a SELECT * on one table gives that table's columns without reading rows. */
   public ResultHandle open() throws Exception {
      Container c = parsed.getContainer();
      if (fetchMode == 2 && c instanceof CompositeExpression && c.getStatements().size() == 1 && c.getStatements().get(0) instanceof StarItem
            && c.getTable() != null && c.getTable().isPlainTable())
         return new ResultHandle(connection.getColumns(c.getTable().getCatalog(), c.getTable().getSchema(), c.getTableName()));
      return execute(new ParameterList());
   }
}
