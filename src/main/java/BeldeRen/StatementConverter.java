package BeldeRen;

/** Turns a request into a statement of another kind of executor; null when it is not one of its statements. */
public interface StatementConverter {
   ParsedStatement toStatement(QueryRequest request) throws Exception;
}
