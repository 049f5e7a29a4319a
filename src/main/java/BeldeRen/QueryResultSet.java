package BeldeRen;

/** The result of an executor's query; it may carry the results of other tables (their columns) by name. */
public abstract class QueryResultSet extends QueryResult {
   protected java.util.Hashtable<?, ?> childResults = new java.util.Hashtable<>();

   public void setChildResults(java.util.Hashtable<?, ?> childResults) {
      this.childResults = childResults;
   }
}
