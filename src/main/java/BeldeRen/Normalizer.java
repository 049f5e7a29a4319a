package BeldeRen;

/**
 * Puts the column first in comparisons of a constant with a column: {@code 5 < a} becomes {@code a > 5}.
 */
class Normalizer extends SubstitutionMap {
    @Override
    Expression map(Expression e) {
        if (!(e instanceof ComparisonPredicate)) return e;
        ComparisonPredicate p = (ComparisonPredicate) e;
        ComparisonOperator op = p.getOperator();
        ComparisonOperator flipped = op == ComparisonOperator.SMALLER ? ComparisonOperator.BIGGER : op == ComparisonOperator.BIGGER
            ? ComparisonOperator.SMALLER : op == ComparisonOperator.SMALLER_EQUAL ? ComparisonOperator.BIGGER_EQUAL
            : op == ComparisonOperator.BIGGER_EQUAL ? ComparisonOperator.SMALLER_EQUAL
            : op == ComparisonOperator.EQUAL || op == ComparisonOperator.NOT_EQUAL ? op : null;
        if (flipped == null || !(p.getLeft() instanceof Constants) || !(p.getRight() instanceof ColumnExpression)) return e;
        return new ComparisonPredicate(p.getRight(), flipped, p.getQuantifier(), p.getLeft(), p.getOptions());
    }

    /** The chain with the ON conditions of its joins normalized. */
    JoinChain normalize(JoinChain chain) throws Exception {
        JoinSpec j = chain.getJoin();
        if (j == null) return chain;
        return JoinChain.builderFrom(chain).setJoin(new JoinSpec(j.getType(), normalize(j.getNext()),
            StatementRewriter.replace(j.getCondition(), null, this), j.getAlias(), j.getHint())).build();
    }
}
