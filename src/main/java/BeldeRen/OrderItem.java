package BeldeRen;

/**
 * An ORDER BY item.
 */
public class OrderItem {
    private final Expression expression;
    private final SortDirection direction;

    public OrderItem(Expression expression, SortDirection direction) {
        this.expression = expression;
        this.direction = direction;
    }

    public Expression getExpression() { return expression; }
    public SortDirection getDirection() { return direction; }
    /**
     * Throws NullPointerException when the item was built with a null expression.
     */
    public String getColumnName() { return expression.getName(); }
}
