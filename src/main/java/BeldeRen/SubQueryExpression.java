package BeldeRen;

/**
 * A sub-query used as a value (scalar) or as the right side of IN.
 */
public abstract class SubQueryExpression extends Expression {
    protected final CompositeExpression query;

    protected SubQueryExpression(CompositeExpression query) { this.query = query; }

    public CompositeExpression getSubQuery() { return query; }
}
