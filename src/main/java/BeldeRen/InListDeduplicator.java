/*
 * Rewrites each IN predicate whose right side is a value list so that a constant repeated in that
 * list appears only once. The first occurrence is kept and list order stays. Every condition of
 * the holder's statement goes through the map.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops repeated constants from IN value lists.
 */
class InListDeduplicator {
    void deduplicate(ExpressionHolder holder) throws Exception {
        StatementRewriter.replaceConditions(holder.getContainer(), new SubstitutionMap() {
            @Override
            Expression map(Expression e) {
                if (!(e instanceof ComparisonPredicate) || !(((ComparisonPredicate) e).getRight() instanceof ValueListOperand)) return e;
                ComparisonPredicate p = (ComparisonPredicate) e;
                List<Expression> kept = new ArrayList<Expression>();
                List<String> seen = new ArrayList<String>();
                for (Expression v : ((ValueListOperand) p.getRight()).getValues()) {
                    // Constants compare by type and formatted text, so equal text of different
                    // types both stay. Any other expression gets a null key and is always kept.
                    String key = v instanceof Constants ? ((Constants) v).getResult().getType() + ":" + ((Constants) v).getResult().format() : null;
                    if (key != null && seen.contains(key)) continue;
                    seen.add(key);
                    kept.add(v);
                }
                // When nothing was dropped, the original predicate object is returned unchanged.
                if (kept.size() == ((ValueListOperand) p.getRight()).getValues().length) return e;
                return new ComparisonPredicate(p.getLeft(), p.getOperator(), p.getQuantifier(), new ValueListOperand(kept.toArray(new Expression[0])), p.getOptions());
            }
        });
    }
}
