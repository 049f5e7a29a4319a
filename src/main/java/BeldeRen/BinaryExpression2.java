/*
 * A UNION or UNION ALL of two parsed queries, held by CompoundSelect. Every accessor here is an
 * alias for the same left or right branch.
 */
package BeldeRen;

/**
 * A parsed UNION [ALL] of two queries.
 */
public class BinaryExpression2 extends CompoundSelect {
    public BinaryExpression2(CompositeExpression left, CompositeExpression right, boolean all) { super(left, right, all); }

    public CompositeExpression left() { return getLeft(); }
    public CompositeExpression right() { return getRight(); }
    public CompositeExpression getFirst() { return getLeft(); }
    public CompositeExpression getSecond() { return getRight(); }
    public CompositeExpression getFirstBranch() { return getLeft(); }
    public CompositeExpression getSecondBranch() { return getRight(); }
}
