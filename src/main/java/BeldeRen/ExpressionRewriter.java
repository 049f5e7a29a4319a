package BeldeRen;

/**
 * Rewrites the expressions of a statement bottom-up. Subclasses override one of the hook names; each default hands over
 * to the next.
 */
public abstract class ExpressionRewriter {
    protected RewriteMode mode = RewriteMode.ALL;
    protected RewriteScope scope;

    /** Rewrites the items, conditions and sub-queries of a statement. */
    public void rewrite(Container c, RewriteMode mode, RewriteScope scope) throws Exception {
        this.mode = mode;
        this.scope = scope;
        if (c instanceof CompoundSelect) {
            rewrite(((CompoundSelect) c).getLeft(), mode, scope);
            rewrite(((CompoundSelect) c).getRight(), mode, scope);
            return;
        }
        ConditionList<Statement> items = c.getStatements();
        for (int i = 0; i < items.size(); i++) items.set(i, rewriteNode(items.get(i)));
        c.setWhere(simplifyPredicate(c.getWhere()));
        if (c instanceof CompositeExpression) {
            CompositeExpression q = (CompositeExpression) c;
            if (q.getHaving() != null) q.setHaving(rewrite(q.getHaving()));
        }
        for (CompositeExpression q : ConditionRewriter2.subQueries(c, false)) rewrite(q, mode, scope);
    }

    protected Expression rewrite(Expression e) throws Exception { return simplifyExpression(e); }

    /** Rewrites the children of an expression, each through the node hook (a comparison through the condition hook). */
    protected Expression simplifyExpression(Expression e) throws Exception {
        return e == null ? null : e.mapChildren(x -> x instanceof ComparisonPredicate ? rewriteCriteria((Predicate) x) : (Expression) rewriteExpression(x));
    }

    protected Statement rewriteNode(Statement s) throws Exception { return simplifyStatement(s); }
    protected Statement simplifyStatement(Statement s) throws Exception { return rewriteExpression(s); }

    protected Statement rewriteExpression(Statement s) throws Exception {
        if (s instanceof Expression) return rewrite((Expression) s);
        if (s instanceof SelectColumn) {
            SelectColumn c = (SelectColumn) s;
            Expression e = rewrite(c.getExpression());
            return e == c.getExpression() ? s : new SelectColumn(c.getTable(), c.getAlias(), e);
        }
        return s;
    }

    protected Predicate simplifyPredicate(Predicate p) throws Exception { return rewriteCriteria(p); }
    /** The rewritten condition; a value that is no predicate (such as TRUE) becomes {@code value = TRUE}. */
    protected Predicate rewriteCriteria(Predicate p) throws Exception {
        Expression r = p == null ? null : rewrite(p);
        return r == null || r instanceof Predicate ? (Predicate) r : new ComparisonPredicate(r, ComparisonOperator.EQUAL, Constants.trueValue());
    }
}
