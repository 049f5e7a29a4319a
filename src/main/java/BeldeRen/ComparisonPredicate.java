/*
 * Holds one comparison of two expressions as an immutable node: the operator, plus a quantifier
 * and an options object that the node only stores and passes on. Several getter names return the
 * same field, so callers may use any of them.
 */
package BeldeRen;

/**
 * {@code left op right}: comparisons, IS [NOT] NULL, [NOT] IN, [NOT] LIKE.
 */
public class ComparisonPredicate extends Predicate {
    /**
     * The comparison 1 = 0, a constant predicate that no row can satisfy.
     */
    public static final ComparisonPredicate ALWAYS_FALSE =
        new ComparisonPredicate(new Constants(ValueType.NUMBER, "1"), ComparisonOperator.EQUAL, new Constants(ValueType.NUMBER, "0"));

    private final Expression left, right;
    private final ComparisonOperator operator;
    /**
     * Both are null when built with the three-argument constructor; options is also null when
     * built with the four-argument one.
     */
    private final Object quantifier, options;

    public ComparisonPredicate(Expression left, ComparisonOperator operator, Expression right) {
        this(left, operator, null, right, null);
    }

    public ComparisonPredicate(Expression left, ComparisonOperator operator, Object quantifier, Expression right) {
        this(left, operator, quantifier, right, null);
    }

    public ComparisonPredicate(Expression left, ComparisonOperator operator, Object quantifier, Expression right, Object options) {
        this.left = left;
        this.operator = operator;
        this.quantifier = quantifier;
        this.right = right;
        this.options = options;
    }

    public Expression getLeft() { return left; }
    public Expression getFirst() { return left; }
    public Expression getLeftOperand() { return left; }
    public Expression getRight() { return right; }
    public Expression getSecond() { return right; }
    public Expression getRightOperand() { return right; }
    public ComparisonOperator getOperator() { return operator; }
    public ComparisonOperator getComparisonOperator() { return operator; }
    public Object getQuantifier() { return quantifier; }
    public Object getModifier() { return quantifier; }
    public Object getFlags() { return quantifier; }
    public Object getOptions() { return options; }

    /**
     * True only when both operands report themselves constant.
     */
    @Override
    public boolean isConstant() { return left.isConstant() && right.isConstant(); }

    /**
     * Returns this same object when the mapper hands back both operands unchanged, so an untouched
     * subtree keeps its identity; any change yields a new predicate with the same operator,
     * quantifier, options and alias.
     */
    @Override
    public Expression mapChildren(Mapper m) throws Exception {
        Expression l = map(m, left), r = map(m, right);
        return l == left && r == right ? this : (Expression) new ComparisonPredicate(l, operator, quantifier, r, options).setAlias(alias);
    }
}
