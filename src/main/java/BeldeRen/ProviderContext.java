package BeldeRen;

/** What a slice provider works on: the connection, the single-table statement it was handed and the statement's parameters. */
public class ProviderContext {
   final Connection2 connection;
   final Container statement;
   final ParameterList parameters;

   public ProviderContext(Connection2 connection, Container statement, ParameterList parameters) {
      this.connection = connection;
      this.statement = statement;
      this.parameters = parameters;
   }
}
