/*
 * For each block of the node's container, gathers the AND-ed predicates of the form column =
 * constant and compares every pair. When two of them test the same column with non-null values
 * that compare unequal, the block's WHERE becomes ALWAYS_FALSE.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds contradictory criteria: a WHERE that AND-s two equalities of one column with different constants is always false.
 */
class CriteriaRefiner {
    void refine(QueryNode node) throws Exception {
        for (CompositeExpression b : StatementRewriter.blocks(node.container)) {
            List<ComparisonPredicate> eqs = new ArrayList<ComparisonPredicate>();
            for (Expression e : StatementRewriter.conjuncts(b.getWhere(), new ArrayList<Expression>()))
                if (e instanceof ComparisonPredicate && ((ComparisonPredicate) e).getOperator() == ComparisonOperator.EQUAL
                    && ((ComparisonPredicate) e).getLeft() instanceof ColumnExpression && ((ComparisonPredicate) e).getRight() instanceof Constants)
                    eqs.add((ComparisonPredicate) e);
            for (int i = 0; i < eqs.size(); i++)
                for (int j = i + 1; j < eqs.size(); j++) {
                    // A pair is skipped when either value is null. Example: a = 1 AND a = 2
                    // replaces the WHERE, while a = 1 AND A = 1 leaves it as it is.
                    Object x = eqs.get(i).getRight().evaluate().getValue(), y = eqs.get(j).getRight().evaluate().getValue();
                    if (CriteriaCombiner.same(eqs.get(i).getLeft(), eqs.get(j).getLeft()) && x != null && y != null && Evaluator.compare(x, y) != 0)
                        b.setWhere(ComparisonPredicate.ALWAYS_FALSE);
                }
        }
    }
}
