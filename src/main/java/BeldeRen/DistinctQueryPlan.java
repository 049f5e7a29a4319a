/*
 * Sets up the rewrite for a plan in the Distinct query context. processPlan runs the plan through
 * a chained updater, and isValid reports whether the plan passes DistinctChecker.
 */
package BeldeRen;

import java.util.List;

final class DistinctQueryPlan extends ExpressionVisitor {
    public DistinctQueryPlan(final RewriteScope scope, final List<Exception> warnings) {
        super(QueryContext.Distinct, scope, warnings);
    }
    
    @Override
    public void processPlan(final Container plan, final FromItems fromItems) {
        // The chain is built inside out: the scope updater feeds the node rewriter, which feeds a
        // plan updater created with its flag set to true, and all three share this visitor's
        // warnings list.
        final ScopeUpdater scopeUpdater = new ScopeUpdater(null, this.warnings);
        final NodeRewriter rewriter = new NodeRewriter(scopeUpdater, this.warnings);
        final PlanUpdater planUpdater = new PlanUpdater(rewriter, this.warnings, true);
        planUpdater.update((PlanNode) plan, this.scope, fromItems);
    }
    
    @Override
    protected boolean isValid(final Container plan) {
        final DistinctChecker test = new DistinctChecker();
        // A failed check is logged as a warning, not thrown, so the verdict still comes from
        // passed().
        try {
            test.check(plan);
        }
        catch (Exception ex) {
            this.warnings.add(ex);
        }
        return test.passed();
    }
}
