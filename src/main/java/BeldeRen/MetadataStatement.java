/*
 * Wraps a query request as a parsed statement that is its own parse result, exposing the request
 * and an expression holder built from the request's statement.
 */
package BeldeRen;

/** A statement on a metadata table. */
public class MetadataStatement implements ParsedStatement {
   private final QueryRequest request;
   private final ExpressionHolder expression;

   public MetadataStatement(DriverConnection connection, QueryRequest request) {
      this.request = request;
      this.expression = new ExpressionHolder(request.getStatement());
   }

   public ParsedStatement getParseResult() {
      return this;
   }

   public ExpressionHolder getExpression() {
      return expression;
   }

   public QueryRequest getContext() {
      return request;
   }
}
