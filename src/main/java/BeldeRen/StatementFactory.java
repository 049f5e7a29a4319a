package BeldeRen;

/** Makes a connection's statements: a parsed one goes through the rewrite steps, SQL text runs with the flags given. */
final class StatementFactory {
   public QueryStatement createStatement(Connection2 connection, ExpressionHolder statement) {
      return new QueryStatement(connection, statement, QueryPlanner.REWRITE);
   }

   public QueryStatement createQueryStatement(Connection2 connection, int flags, String sql) throws CommandException {
      return new QueryStatement(connection, ExpressionHolder.parse(sql, ParserOptions.defaults()), flags);
   }
}
