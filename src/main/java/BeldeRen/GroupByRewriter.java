package BeldeRen;

import java.util.List;

/**
 * Turns a GROUP BY of the one selected expression, with no aggregate in it or in the ORDER BY, into DISTINCT: {@code SELECT a FROM t GROUP BY a}
 * becomes {@code SELECT DISTINCT a FROM t}, leaving the GROUP BY empty.
 */
class GroupByRewriter {
    private final List<Exception> errors;

    GroupByRewriter(Object parent, List<Exception> errors) { this.errors = errors; }

    void rewrite(Container c, RewriteScope scope, VisitState state) {
        try {
            if (!(c instanceof SelectBlock)) return;
            SelectBlock s = (SelectBlock) c;
            Expression item = s.getStatements().get(0).getValueNode();
            if (s.getGroupCount() != 1 || s.getHaving() != null || item == null || Aggregates.contains(item)
                || !CriteriaCombiner.same(item, (Expression) s.getGroupBy().get(0))) return;
            for (OrderItem o : s.getOrderBy()) if (Aggregates.contains(o.getExpression())) return;
            s.setGroupBy(new ConditionList());
            s.setDistinct(true);
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
