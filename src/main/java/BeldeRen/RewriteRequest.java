package BeldeRen;

/** A query whose shape (ORDER BY, GROUP BY) a {@link FilterHandler} is asked to accept. */
public class RewriteRequest {
    private final CompositeExpression statement;

    public RewriteRequest(CompositeExpression statement) { this.statement = statement; }

    public CompositeExpression getStatement() { return statement; }
}
