/*
 * Joins two queries with UNION, or UNION ALL when all is set.
 */
package BeldeRen;

/**
 * A set operation on two queries: UNION [ALL].
 */
public class CompoundSelect extends CompositeExpression {
    private final CompositeExpression left, right;
    private final boolean all;

    public CompoundSelect(CompositeExpression left, CompositeExpression right, boolean all) {
        this.left = left;
        this.right = right;
        this.all = all;
        // The statements come from the left query, so lookups on the compound see the left side's
        // select list.
        this.statements = left.getStatements();
    }

    public CompositeExpression getLeft() { return left; }
    public CompositeExpression getRight() { return right; }
    public boolean isAll() { return all; }
}
