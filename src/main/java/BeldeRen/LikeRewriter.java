/*
 * Walks the conditions of a statement container and replaces each LIKE or NOT LIKE whose right
 * side is a string constant without % or _ by an equal or not-equal comparison with the same
 * operands.
 */
package BeldeRen;

/**
 * Turns LIKE with a pattern without wildcards into an equality.
 */
class LikeRewriter {
    void rewrite(ExpressionHolder holder) throws Exception {
        StatementRewriter.replaceConditions(holder.getContainer(), new SubstitutionMap() {
            @Override
            Expression map(Expression e) {
                if (!(e instanceof ComparisonPredicate)) return e;
                ComparisonPredicate p = (ComparisonPredicate) e;
                ComparisonOperator op = p.getOperator() == ComparisonOperator.LIKE ? ComparisonOperator.EQUAL
                    : p.getOperator() == ComparisonOperator.NOT_LIKE ? ComparisonOperator.NOT_EQUAL : null;
                // Any other operator, a non-constant right side or a non-string constant leaves
                // the predicate unchanged.
                if (op == null || !(p.getRight() instanceof Constants) || !(((Constants) p.getRight()).getResult().getValue() instanceof String)) return e;
                String pattern = (String) ((Constants) p.getRight()).getResult().getValue();
                // Example: LIKE 'ACME' becomes = 'ACME', while LIKE 'AC%' stays as it is.
                if (pattern.indexOf('%') >= 0 || pattern.indexOf('_') >= 0) return e;
                return new ComparisonPredicate(p.getLeft(), op, p.getQuantifier(), p.getRight(), p.getOptions());
            }
        });
    }
}
