/*
 * Walks a statement and sets each sub-query's parent to the query it sits in, descending into
 * nested sub-queries. A compound select is split into its two sides, which are visited but are not
 * themselves given a parent.
 */
package BeldeRen;

import java.util.List;

/**
 * Links each sub-query of a statement to the query enclosing it.
 */
class ScopeUpdater extends RewriterBase {
    ScopeUpdater(RewriterBase parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(Container c, RewriteScope scope, Options options) throws Exception {
        if (c instanceof CompoundSelect) {
            visit(((CompoundSelect) c).getLeft(), scope, options);
            visit(((CompoundSelect) c).getRight(), scope, options);
            return;
        }
        for (CompositeExpression q : ConditionRewriter2.subQueries(c, false)) {
            q.setParent((CompositeExpression) c);
            visit(q, scope, options);
        }
    }
}
