package BeldeRen;

/**
 * A parsed {@code (SELECT ...)} in an expression.
 */
public class SubqueryWrapper extends SubQueryExpression {
    public SubqueryWrapper(CompositeExpression query) { super(query); }

    public CompositeExpression getQuery() { return query; }
}
