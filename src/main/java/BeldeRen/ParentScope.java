package BeldeRen;

/**
 * The query enclosing a sub-query, if any.
 */
public class ParentScope {
    private final CompositeExpression expression;

    public ParentScope(CompositeExpression expression) { this.expression = expression; }

    public boolean isPresent() { return expression != null; }
    public CompositeExpression getExpression() { return expression; }
}
