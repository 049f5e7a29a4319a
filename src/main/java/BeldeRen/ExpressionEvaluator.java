package BeldeRen;

import java.sql.Types;

/**
 * Evaluates an expression at rewrite time: a constant one, or a column whose value the context holds.
 */
public class ExpressionEvaluator implements TypedEvaluator {
    private final Expression expression;

    public ExpressionEvaluator(Expression expression) { this.expression = expression; }

    /** The column a column expression reads from the context, or null. */
    public ColumnInfo getColumnInfo(EvaluationContext context) {
        return expression instanceof ColumnExpression && context.getAliases().containsKey(expression.getName())
            ? new ColumnInfo(expression.getName(), Types.OTHER, 0) : null;
    }

    /** True when the value does not depend on the rows. */
    public boolean isCacheable() { return expression.isConstant() || expression instanceof ColumnExpression; }

    public Object evaluate(EvaluationContext context, Object row) { return expression.evaluate().getValue(); }

    @Override
    public DataType getType(EvaluationContext context) { return new DataType(expression.evaluate().getType()); }
}
