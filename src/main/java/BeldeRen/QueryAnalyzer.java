package BeldeRen;

/** The databases a statement names: the one of its table, or none (it runs on the current database). */
final class QueryAnalyzer {
   private final ExpressionHolder holder;

   public QueryAnalyzer(ExpressionHolder holder) {
      this.holder = holder;
   }

   public String[] getTables() {
      return holder.getDatabaseName() == null ? new String[0] : new String[] {holder.getDatabaseName()};
   }
}
