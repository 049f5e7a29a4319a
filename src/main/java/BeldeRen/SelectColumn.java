package BeldeRen;

/**
 * A named value: a select item {@code expression AS alias}, or an assignment {@code name = expression}.
 */
public class SelectColumn extends Statement {
    private final Object table;
    private final Expression expression;

    public SelectColumn(Object table, String alias, Expression expression) {
        this.table = table;
        this.alias = alias;
        this.expression = expression;
    }

    public Object getTable() { return table; }
    public Expression getExpression() { return expression; }

    @Override
    public Expression getValueNode() { return expression; }
}
