/*
 * Finds the sub-queries of a query block and passes each to a parent visitor. For a UNION both
 * sides are searched; otherwise the select list, the FROM chain, WHERE and HAVING are searched,
 * and with deep set every sub-query found is searched too.
 */
package BeldeRen;

import java.util.List;

/**
 * Runs a block visitor on the sub-queries of a block: derived tables, and sub-queries in the select list, ON, WHERE and
 * HAVING.
 */
public final class ConditionRewriter2 {
    private final RewriteVisitor parent;
    private final List<Exception> errors;
    private final RewriteScope scope;
    private final Object options;

    public ConditionRewriter2(RewriteVisitor parent, List<Exception> errors, RewriteScope scope, Object options) {
        this.parent = parent;
        this.errors = errors;
        this.scope = scope;
        this.options = options;
    }

    /**
     * Visits only the direct sub-queries; options is cast to Context, so it must be one or null.
     */
    public void rewrite(Container block) throws Exception {
        for (CompositeExpression q : subQueries(block, false)) parent.visit(q, scope, (Context) options);
    }

    public void apply(Container block) throws Exception { rewrite(block); }
    public void process(Container block) throws Exception { rewrite(block); }

    /** The sub-queries of a block (the direct ones, or all nested ones). */
    static ConditionList<CompositeExpression> subQueries(Container c, boolean deep) {
        ConditionList<CompositeExpression> r = new ConditionList<CompositeExpression>();
        // A UNION has no sub-queries of its own here: the result is both sides' lists, each
        // collected with the same deep flag.
        if (c instanceof CompoundSelect) {
            r.addAll(subQueries(((CompoundSelect) c).getLeft(), deep));
            r.addAll(subQueries(((CompoundSelect) c).getRight(), deep));
            return r;
        }
        for (Statement s : c.getStatements()) subQueriesOf(s.getValueNode(), r);
        for (TableReference t : c.from) tableSubQueries(t, r);
        subQueriesOf(c.getWhere(), r);
        if (c instanceof CompositeExpression) subQueriesOf(((CompositeExpression) c).getHaving(), r);
        // Iterates over a copy because addAll grows r during the loop; each nested call is already
        // deep, so the copied entries need no second pass.
        if (deep) for (CompositeExpression q : new ConditionList<CompositeExpression>(r)) r.addAll(subQueries(q, true));
        return r;
    }

    private static void tableSubQueries(TableReference t, ConditionList<CompositeExpression> r) {
        // Follows a FROM entry through its derived table, nested reference, ON condition and next
        // joined entry; null ends the walk.
        if (t == null) return;
        if (t.getSubQuery() != null) r.add(t.getSubQuery());
        tableSubQueries(t.getNested(), r);
        if (t.getJoin() != null) {
            subQueriesOf(t.getJoin().getCondition(), r);
            tableSubQueries(t.getJoin().getNext(), r);
        }
    }

    /** Adds the sub-queries found in an expression (not inside them) to {@code r}. */
    static ConditionList<CompositeExpression> subQueriesOf(Expression e, final ConditionList<CompositeExpression> r) {
        if (e == null) return r;
        if (e instanceof SubQueryExpression) r.add(((SubQueryExpression) e).getSubQuery());
        if (e instanceof SubQueryPredicate) r.add(((SubQueryPredicate) e).getSubQuery());
        try {
            // The mapper only recurses and returns each child as is, so mapChildren serves as a
            // traversal; a failure during it is rethrown wrapped in EngineCheckedException.
            e.mapChildren(x -> { subQueriesOf(x, r); return x; });
        } catch (Exception ex) {
            throw new EngineCheckedException(ex);
        }
        return r;
    }
}
