/*
 * For every SELECT block of a statement, including set-operation branches and sub-query blocks,
 * flattens the FROM items into a list of tables. It then rewrites each unqualified column into a
 * ColumnReference on the table that has it. A column is qualified only when exactly one table has
 * it; none or several leave it as written. Derived tables are checked by their select item names,
 * base tables by the scope's column metadata. Select items, GROUP BY, WHERE and HAVING are
 * rewritten in place.
 */
package BeldeRen;

import java.util.List;

/**
 * Qualifies each unqualified column of a block with the one table of the block that has it.
 */
class TableNameAnnotator extends ConditionVisitor {
    TableNameAnnotator(ConditionVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    /**
     * Passes the helper on as an ExpressionNode to the inherited rewrite; a helper of any other
     * type fails the cast.
     */
    void annotate(Container c, RewriteScope scope, TableHelper helper) { rewrite(c, scope, (ExpressionNode) helper); }

    @Override
    public void visit(Container c, RewriteScope scope, Options options) throws Exception {
        for (CompositeExpression b : StatementRewriter.blocks(c)) {
            final ConditionList<TableReference> tables = new ConditionList<TableReference>();
            for (TableReference t : b.from) flatten(t, tables);
            SubstitutionMap map = new SubstitutionMap() {
                @Override
                Expression map(Expression e) throws Exception {
                    if (!StatementRewriter.isUnqualified(e)) return e;
                    TableReference owner = null;
                    for (TableReference t : tables)
                        if (has(t, ((ColumnExpression) e).getColumnName(), scope)) {
                            // A second table with the same column makes it ambiguous, so the
                            // column is left unqualified.
                            if (owner != null) return e;
                            owner = t;
                        }
                    // The new reference names the table by alias when there is one, since getName
                    // prefers it; for example, FROM orders o turns amount into o.amount.
                    return owner == null ? e : new ColumnReference(TableReference.forName(owner.getName()), ((ColumnExpression) e).getColumnName());
                }
            };
            ConditionList<Statement> items = b.getStatements();
            // Each item is stored back; replace returns the same object when no node matched.
            for (int i = 0; i < items.size(); i++) items.set(i, StatementRewriter.replace(items.get(i), null, map));
            ConditionList groups = b.getGroupBy();
            for (int i = 0; i < groups.size(); i++) groups.set(i, StatementRewriter.replace((Expression) groups.get(i), null, map));
            b.setWhere(StatementRewriter.replace(b.getWhere(), null, map));
            if (b.getHaving() != null) b.setHaving(StatementRewriter.replace(b.getHaving(), null, map));
        }
    }

    /**
     * A nested join contributes its inner tables rather than itself, and each join's next item
     * follows; for example, a JOIN (b JOIN c) gives a, b, c.
     */
    private static void flatten(TableReference t, ConditionList<TableReference> out) {
        if (t == null) return;
        if (t.getNested() != null) flatten(t.getNested(), out);
        else out.add(t);
        if (t.getJoin() != null) flatten(t.getJoin().getNext(), out);
    }

    private static boolean has(TableReference t, String column, RewriteScope scope) throws Exception {
        // An item with neither alias nor table name never matches.
        if (t.getName() == null) return false;
        if (t.getSubQuery() != null) {
            for (Statement s : t.getSubQuery().getStatements()) if (Strings.equalsIgnoreCase(column, s.getName())) return true;
            return false;
        }
        // Without a scope, or for the engine's own tables, no metadata is read and the column
        // counts as absent.
        ColumnInfo[] cols = scope == null || StatementRewriter.isIgnored(t.getTableName(), null) ? null : scope.getColumns(t.getCatalog(), t.getSchema(), t.getTableName());
        if (cols != null) for (ColumnInfo ci : cols) if (Strings.equalsIgnoreCase(column, ci.getName())) return true;
        return false;
    }
}
