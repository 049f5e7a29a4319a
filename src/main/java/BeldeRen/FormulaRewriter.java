/*
 * For each query block from StatementRewriter.blocks, collects the aliases of select items whose
 * value is computed, that is, neither a plain column nor a sub-query, and whose alias is not a
 * column of the block's tables. It then substitutes those expressions for the alias in the WHERE,
 * in each GROUP BY item and in HAVING. An exception is added to the shared error list and stops
 * the remaining blocks.
 */
package BeldeRen;

import java.util.List;

/**
 * Lets WHERE, GROUP BY and HAVING name a computed select item by its alias: {@code SELECT a * 2 AS d ... WHERE d > 4} becomes
 * {@code ... WHERE a * 2 > 4}. A column of the tables with the same name wins.
 */
class FormulaRewriter {
    private final List<Exception> errors;

    FormulaRewriter(Object parent, List<Exception> errors) { this.errors = errors; }

    void apply(Container c, RewriteScope scope, ExprOptions options) {
        try {
            for (CompositeExpression b : StatementRewriter.blocks(c)) {
                SubstitutionMap map = new SubstitutionMap();
                boolean any = false;
                for (Statement s : b.getStatements()) {
                    Expression e = s.getValueNode();
                    if (s.hasAlias() && e != null && !(e instanceof ColumnExpression) && !(e instanceof SubQueryExpression) && !isColumn(b, s.getAlias(), scope)) {
                        map.put(s.getAlias(), e);
                        any = true;
                    }
                }
                // A block with no such alias is left as it is.
                if (!any) continue;
                b.setWhere(StatementRewriter.replace(b.getWhere(), null, map));
                ConditionList groups = b.getGroupBy();
                for (int i = 0; i < groups.size(); i++) groups.set(i, StatementRewriter.replace((Expression) groups.get(i), null, map));
                // HAVING is rewritten only when present.
                if (b.getHaving() != null) b.setHaving(StatementRewriter.replace(b.getHaving(), null, map));
            }
        } catch (Exception e) {
            errors.add(e);
        }
    }

    /**
     * True when name may be a column of the block's tables. Any derived or nested table counts as
     * having it, because its columns are not looked up. Other tables are checked by
     * case-insensitive name against the scope's columns, following each join chain.
     */
    private static boolean isColumn(CompositeExpression b, String name, RewriteScope scope) throws Exception {
        for (TableReference t : b.from)
            for (TableReference x = t; x != null; x = x.getJoin() == null ? null : x.getJoin().getNext()) {
                if (x.getSubQuery() != null || x.getNested() != null) return true;
                // Without a scope, or for a table that StatementRewriter reports as ignored, no
                // columns are looked up, so that table gives no match.
                ColumnInfo[] cols = scope == null || StatementRewriter.isIgnored(x.getTableName(), null) ? null : scope.getColumns(x.getCatalog(), x.getSchema(), x.getTableName());
                if (cols != null) for (ColumnInfo ci : cols) if (Strings.equalsIgnoreCase(name, ci.getName())) return true;
            }
        return false;
    }
}
