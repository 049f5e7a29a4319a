package BeldeRen;

/** A statement sent to an executor, with its parameter values. */
public class QueryRequest {
   private final Container statement;
   private final ParameterList parameters;

   public QueryRequest(Container statement, ParameterList parameters) {
      this.statement = statement;
      this.parameters = parameters == null ? new ParameterList() : parameters;
   }

   public Container getStatement() {
      return statement;
   }

   public ParameterList getParameters() {
      return parameters;
   }
}
