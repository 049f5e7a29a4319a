/*
 * Adapts either a per-statement RewriteVisitor factory or an ExpressionRewriter to the
 * ExpressionVisitor walk. Exactly one of the two is set, chosen by the constructor.
 */
package BeldeRen;

import java.util.List;
import java.util.function.Function;

/**
 * A rewrite step that runs a block visitor (made for each statement) or an expression rewriter on the statement.
 */
final class RewriteStep extends ExpressionVisitor {
    private final Function<Container, RewriteVisitor> visitor;
    private final ExpressionRewriter rewriter;

    RewriteStep(RewriteScope scope, List<Exception> errors, Function<Container, RewriteVisitor> visitor) {
        super(null, scope, errors);
        this.visitor = visitor;
        this.rewriter = null;
    }

    RewriteStep(RewriteScope scope, List<Exception> errors, ExpressionRewriter rewriter) {
        super(null, scope, errors);
        this.visitor = null;
        this.rewriter = rewriter;
    }

    @Override
    public void visit(Container c, VisitContext context) {
        try {
            // A fresh visitor is made for each container, and the rewriter runs in COLUMNS mode.
            // Failures are collected in errors instead of stopping the walk.
            if (visitor != null) visitor.apply(c).visit(c, scope, (Context) context);
            else rewriter.rewrite(c, RewriteMode.COLUMNS, scope);
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
