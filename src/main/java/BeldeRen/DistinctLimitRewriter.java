package BeldeRen;

import java.util.List;

/**
 * Normalizes {@code SELECT DISTINCT cols ... LIMIT n} to {@code SELECT cols ... GROUP BY cols LIMIT n}, so the rows are made
 * unique before they are counted for the limit.
 */
class DistinctLimitRewriter {
    DistinctLimitRewriter(Object parent, RewriteScope scope) {
    }

    void rewrite(Container c, List<Exception> errors, RewriteOutput output) {
        try {
            for (CompositeExpression b : StatementRewriter.blocks(c)) {
                if (!b.isDistinct() || b.getLimit() < 0 || b.getGroupCount() > 0 || b.getHaving() != null || ClauseChecker.hasAggregate(b.getStatements())) continue;
                ConditionList groups = new ConditionList();
                for (Statement s : b.getStatements()) {
                    if (!(s.getValueNode() instanceof Expression) || s instanceof StarItem) groups = null;
                    if (groups != null) groups.add(s.getValueNode());
                }
                if (groups == null) continue;
                ((SelectBlock) b).setGroupBy(groups);
                ((SelectBlock) b).setDistinct(false);
            }
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
