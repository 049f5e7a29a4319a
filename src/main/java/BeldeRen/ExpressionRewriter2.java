/*
 * Substitutes constant values for column references in a statement's select items and WHERE.
 * rewrite maps each target name to a constant of its value, leaving out names the resolved table
 * has as columns. When the map is not empty, it passes every select item and the WHERE through
 * StatementRewriter.replace with that map.
 */
package BeldeRen;

import java.util.List;

/**
 * Replaces the unqualified columns that name a {@link RewriteTarget}, and are no column of the resolved table, by its value.
 */
class ExpressionRewriter2 {
    private final List<RewriteTarget> targets;
    private final ResolvedTarget resolved;

    ExpressionRewriter2(List<RewriteTarget> targets, ResolvedTarget resolved) {
        this.targets = targets;
        this.resolved = resolved;
    }

    void rewrite(ExpressionHolder holder) throws Exception {
        SubstitutionMap map = new SubstitutionMap();
        boolean any = false;
        for (RewriteTarget t : targets)
            if (resolved == null || !resolved.hasColumn(t.getName())) {
                map.put(t.getName(), new Constants(EvalResult.of(t.getValue())));
                any = true;
            }
        // With nothing to substitute, the holder's statement is left untouched.
        if (!any) return;
        Container c = holder.getContainer();
        ConditionList<Statement> items = c.getStatements();
        for (int i = 0; i < items.size(); i++) items.set(i, StatementRewriter.replace(items.get(i), null, map));
        c.setWhere(StatementRewriter.replace(c.getWhere(), null, map));
    }
}
