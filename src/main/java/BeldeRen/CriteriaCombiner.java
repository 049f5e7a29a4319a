/*
 * Replaces an OR node whose leaves all test one column, either by equality with a constant or by
 * IN over a value list, with a single IN predicate; every other node is returned unchanged.
 * combine passes this mapping to StatementRewriter.replaceConditions over the given container, or
 * over the one chosen at construction. The mapping calls collect, which walks the OR tree left to
 * right, fixes the column at the first leaf and gathers the values in order. Any exception goes
 * into the caller's error list instead of propagating.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines the equalities of one column joined by OR into one IN: {@code a = 1 OR a = 2} becomes {@code a IN (1, 2)}.
 */
class CriteriaCombiner {
    private final Container root;

    /**
     * A non-null criteria container takes precedence over the root as the default target of
     * combine.
     */
    CriteriaCombiner(Object parent, Container root, Container criteria) { this.root = criteria != null ? criteria : root; }

    void combine(Container c, List<Exception> errors, VisitState state) {
        try {
            StatementRewriter.replaceConditions(c != null ? c : root, new SubstitutionMap() {
                @Override
                Expression map(Expression e) {
                    if (!(e instanceof BinaryExpression) || ((BinaryExpression) e).getOperator() != LogicalOperator.Or) return e;
                    List<Expression> values = new ArrayList<Expression>();
                    Expression column = collect(e, null, values);
                    return column == null ? e : new ComparisonPredicate(column, ComparisonOperator.IN, new ValueListOperand(values.toArray(new Expression[0])));
                }
            });
        } catch (Exception e) {
            errors.add(e);
        }
    }

    /** The column all OR-ed equalities (or INs) test, collecting their values; null when they test different things. */
    private static Expression collect(Expression e, Expression column, List<Expression> values) {
        if (e instanceof BinaryExpression && ((BinaryExpression) e).getOperator() == LogicalOperator.Or) {
            column = collect(((BinaryExpression) e).getLeft(), column, values);
            // The right branch is skipped once the left has failed, and the column found on the
            // left binds the right.
            return column == null ? null : collect(((BinaryExpression) e).getRight(), column, values);
        }
        if (!(e instanceof ComparisonPredicate)) return null;
        ComparisonPredicate p = (ComparisonPredicate) e;
        if (!(p.getLeft() instanceof ColumnExpression) || (column != null && !same(column, p.getLeft()))) return null;
        // Example: a = 1 OR a IN (2, 3) yields column a with values 1, 2, 3; a = 1 OR b = 2 fails
        // at b and yields null, so the OR is kept.
        if (p.getOperator() == ComparisonOperator.EQUAL && p.getRight() instanceof Constants) values.add(p.getRight());
        else if (p.getOperator() == ComparisonOperator.IN && p.getRight() instanceof ValueListOperand)
            for (Expression v : ((ValueListOperand) p.getRight()).getValues()) values.add(v);
        else return null;
        return p.getLeft();
    }

    /**
     * Columns match by case-insensitive text, so A.x and a.X count as one column.
     */
    static boolean same(Expression a, Expression b) { return Strings.equalsIgnoreCase(a.toString(), b.toString()); }
}
