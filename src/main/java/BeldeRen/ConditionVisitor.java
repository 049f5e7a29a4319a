package BeldeRen;

import java.util.List;

/**
 * A block visitor: walks the blocks of a query and rewrites each. Visitors override one of the visit names; each default
 * hands over to the next, so a visitor's own override is reached.
 */
public abstract class ConditionVisitor implements RewriteVisitor {
    protected final RewriteVisitor parent;
    protected final List<Exception> errors, exceptions, session, context;

    protected ConditionVisitor(RewriteVisitor parent, List<Exception> errors) {
        this.parent = parent;
        this.errors = this.exceptions = this.session = this.context = errors;
    }

    @Override
    public void visit(Container c, RewriteScope s, Context x) throws Exception { visit(c, s, (RewriteOptions) x); }
    public void visit(Container c, RewriteScope s, RewriteOptions x) throws Exception { rewrite(c, s, (ExprOptions) x); }
    public void rewrite(Container c, RewriteScope s, ExprOptions x) throws Exception { visit(c, s, (Correlation) x); }
    public void visit(Container c, RewriteScope s, Correlation x) throws Exception { visit(c, s, (SqlDialect) x); }
    public void visit(Container c, RewriteScope s, SqlDialect x) throws Exception { rewriteChildren(c, s, (RewriteContext) x); }
    public void rewriteChildren(Container c, RewriteScope s, RewriteContext x) throws Exception { visit(c, s, (VisitState) x); }
    public void visit(Container c, RewriteScope s, VisitState x) throws Exception { visit(c, s, (VisitContext) x); }
    public void visit(Container c, RewriteScope s, VisitContext x) throws Exception { visit(c, s, (Options) x); }
    public void visit(Container c, RewriteScope s, Options x) throws Exception { }

    /** Runs the visit, keeping a failure in the error list. */
    public void normalize(Container c, RewriteScope s, VisitInstruction x) { run(c, s, x); }
    public void rewrite(Container c, RewriteScope s, ExpressionNode x) { run(c, s, x); }
    public void process(Container c, RewriteScope s, SqlDialect x) { run(c, s, x); }

    private void run(Container c, RewriteScope s, Object x) {
        try {
            visit(c, s, (Context) x);
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
