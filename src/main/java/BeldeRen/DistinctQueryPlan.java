package BeldeRen;

import java.util.List;

final class DistinctQueryPlan extends ExpressionVisitor {
    public DistinctQueryPlan(final RewriteScope scope, final List<Exception> warnings) {
        super(QueryContext.Distinct, scope, warnings);
    }
    
    @Override
    public void processPlan(final Container plan, final FromItems frms) {
        final ScopeUpdater nmscopeupd = new ScopeUpdater(null, this.warnings);
        final NodeRewriter rewriters0 = new NodeRewriter(nmscopeupd, this.warnings);
        final PlanUpdater updter = new PlanUpdater(rewriters0, this.warnings, true);
        updter.update((PlanNode) plan, this.scope, frms);
    }
    
    @Override
    protected boolean isValid(final Container plan) {
        final DistinctChecker test = new DistinctChecker();
        try {
            test.check(plan);
        }
        catch (Exception ex) {
            this.warnings.add(ex);
        }
        return test.passed();
    }
}
