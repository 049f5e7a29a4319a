package BeldeRen;

/** A statement being run, as a query trace records it: the statement and its parameter values. */
public class Operation {
   private final Container statement;
   private final ParameterList parameters;

   public Operation(Container statement, ParameterList parameters) {
      this.statement = statement;
      this.parameters = parameters;
   }

   public Container getStatement() { return statement; }

   public ParameterList getParameters() { return parameters; }
}
