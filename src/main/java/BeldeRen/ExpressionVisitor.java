package BeldeRen;

import java.util.List;

/**
 * A rewrite rule: run on a statement, it checks whether it applies and then acts. Rules override one of the predicate
 * names and one of the action names; each default hands over to the next, so a rule's own override is reached.
 */
public abstract class ExpressionVisitor {
    protected final QueryContext kind;
    protected final RewriteScope scope;
    protected final List<Exception> errors, problems, warnings, exceptions, nestedErrors;
    protected Container rootCriteria;

    protected ExpressionVisitor(QueryContext kind, RewriteScope scope, List<Exception> errors) {
        this.kind = kind;
        this.scope = scope;
        this.errors = this.problems = this.warnings = this.exceptions = this.nestedErrors = errors;
    }

    public QueryContext getKind() { return kind; }

    /** Runs the rule on a statement. */
    public final void run(Container root, Context context) {
        rootCriteria = root;
        try {
            if (accepts(root)) apply(root, (TableHelper) context);
        } catch (RuntimeException e) {
            errors.add(e);
        }
    }

    protected boolean accepts(Container c) { return isApplicable(c); }
    protected boolean isApplicable(Container c) { return shouldVisit(c); }
    protected boolean shouldVisit(Container c) { return appliesTo(c); }
    protected boolean appliesTo(Container c) { return test(c); }
    protected boolean test(Container c) { return isValid(c); }
    protected boolean isValid(Container c) { return needsRewrite(c); }
    protected boolean needsRewrite(Container c) { return matches(c); }
    protected boolean matches(Container c) { return isCandidate(c); }

    protected boolean isCandidate(Container c) { return c instanceof CompositeExpression; }
    protected boolean isHandled(Container c) { return isCandidate(c); }
    protected boolean isEnabled(Container c) { return isCandidate(c); }
    protected boolean isCriteriaContainer(Container c) { return isCandidate(c) && c.getWhere() != null; }
    protected boolean matchesCriteria(Container c) { return isCriteriaContainer(c); }
    /** A query with a derived table or a sub-query anywhere. */
    protected boolean matchesNested(Container c) { return isCandidate(c) && !ConditionRewriter2.subQueries(c, true).isEmpty(); }
    /** A query with a sub-query in its WHERE. */
    protected boolean containsSubQuery(Container c) {
        return isCandidate(c) && !ConditionRewriter2.subQueriesOf(c.getWhere(), new ConditionList<CompositeExpression>()).isEmpty();
    }

    public void apply(Container c, TableHelper x) { visit(c, (VisitState) x); }
    public void visit(Container c, VisitState x) { apply(c, (ResultContext) x); }
    public void apply(Container c, ResultContext x) { apply(c, (ExpressionNode) x); }
    public void apply(Container c, ExpressionNode x) { visit(c, (VisitInstruction) x); }
    public void visit(Container c, VisitInstruction x) { apply(c, (RewriteOutput) x); }
    public void apply(Container c, RewriteOutput x) { processPlan(c, (FromItems) x); }
    public void processPlan(Container c, FromItems x) { visit(c, (SqlDialect) x); }
    public void visit(Container c, SqlDialect x) { apply(c, (VisitState) x); }
    public void apply(Container c, VisitState x) { rewrite(c, (ExprOptions) x); }
    public void rewrite(Container c, ExprOptions x) { processStatement(c, (SqlDialect) x); }
    public void processStatement(Container c, SqlDialect x) { visit(c, (Options) x); }
    public void visit(Container c, Options x) { visit(c, (VisitContext) x); }
    public void visit(Container c, VisitContext x) { }
}
