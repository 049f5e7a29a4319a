/*
 * An immutable AND or OR node joining two expressions. It counts as constant only when both sides
 * do. mapChildren builds a new node only when the mapper changes a side, so callers can tell
 * "unchanged" by identity.
 */
package BeldeRen;

/**
 * {@code left AND|OR right}.
 */
public class BinaryExpression extends Predicate {
    private final Expression left, right;
    private final LogicalOperator operator;

    public BinaryExpression(Expression left, LogicalOperator operator, Expression right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public Expression getLeft() { return left; }
    public Expression getRight() { return right; }
    public LogicalOperator getOperator() { return operator; }
    public LogicalOperator getLogicalOperator() { return operator; }

    @Override
    public boolean isConstant() { return left.isConstant() && right.isConstant(); }

    @Override
    public Expression mapChildren(Mapper m) throws Exception {
        Expression l = map(m, left), r = map(m, right);
        return l == left && r == right ? this : new BinaryExpression(l, operator, r);
    }
}
