/*
 * Builds an IS NULL or IS NOT NULL test as a comparison of one operand with the null constant.
 */
package BeldeRen;

/**
 * {@code operand IS [NOT] NULL}.
 */
public class UnaryPredicate extends ComparisonPredicate {
    public UnaryPredicate(Expression operand, boolean not) {
        super(operand, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, Constants.nullValue());
    }

    @Override
    public Expression mapChildren(Mapper m) throws Exception {
        Expression l = map(m, getLeft());
        // Returns itself when the mapper leaves the operand unchanged; otherwise it rebuilds the
        // test, recovering the negation from the operator.
        return l == getLeft() ? this : new UnaryPredicate(l, getOperator() == ComparisonOperator.IS_NOT);
    }
}
