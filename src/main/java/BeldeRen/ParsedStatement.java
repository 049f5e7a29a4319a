package BeldeRen;

/** A statement an executor has taken: its parsed form and the request it came in. */
public interface ParsedStatement {
   /**
    * The parsed form is itself a ParsedStatement, so it has its own expression and request.
    */
   ParsedStatement getParseResult();

   ExpressionHolder getExpression();

   QueryRequest getContext();
}
