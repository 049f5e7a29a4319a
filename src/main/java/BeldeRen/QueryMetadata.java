package BeldeRen;

import java.sql.Types;

/** What is known of a query before it runs: its parameters, which SQL text gives untyped, so they are text (VARCHAR). */
final class QueryMetadata {
   private final int parameterCount;

   public QueryMetadata(String sql) {
      this.parameterCount = StatementCache.markers(sql);
   }

   public Object getParameterType(int index) {
      if (index < 0 || index >= parameterCount) throw new IndexOutOfBoundsException("No parameter " + (index + 1));
      return Types.VARCHAR;
   }
}
