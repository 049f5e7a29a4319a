package BeldeRen;

/** Builds the statement of a parsed query on a connection. */
final class StatementBuilder {
   public QueryStatement build(Connection2 connection, ExpressionHolder statement) {
      return connection.getStatementFactory().createStatement(connection, statement);
   }
}
