package BeldeRen;

import java.util.List;

/**
 * Runs a block visitor on the sub-queries of EXISTS predicates (or on every block), after its parent visitor has run on the
 * whole plan.
 */
class PlanUpdater {
    private final RewriterBase rewriter;
    private final List<Exception> errors;
    private final boolean existsOnly;

    PlanUpdater(RewriterBase rewriter, List<Exception> errors, boolean existsOnly) {
        this.rewriter = rewriter;
        this.errors = errors;
        this.existsOnly = existsOnly;
    }

    void update(PlanNode plan, RewriteScope scope, FromItems context) {
        try {
            if (rewriter.parent != null) rewriter.parent.visit((Container) plan, scope, (Context) context);
            if (!existsOnly) rewriter.visit((Container) plan, scope, (Context) context);
            else for (CompositeExpression q : DistinctChecker.existsQueries((Container) plan)) rewriter.visit(q, scope, (Context) context);
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
