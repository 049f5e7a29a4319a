package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class RewriteTest {
    /** A rule under its own predicate and action names. */
    static final class LimitRule extends ExpressionVisitor {
        LimitRule(RewriteScope scope, List<Exception> errors) { super(QueryContext.DistinctLimitNormalizer, scope, errors); }

        @Override
        protected boolean shouldVisit(Container c) { return isCriteriaContainer(c); }

        @Override
        public void apply(Container c, ResultContext context) {
            if (((CompositeExpression) c).getLimit() < 0) ((CompositeExpression) c).setLimit(1, 0);
            else errors.add(new Exception("limited already"));
        }
    }

    /** A block visitor under one of its visit names, recursing into sub-queries. */
    static final class Counter extends ConditionVisitor {
        final List<String> seen = new ArrayList<>();

        Counter() { super(null, new ArrayList<>()); }

        @Override
        public void visit(Container c, RewriteScope scope, SqlDialect dialect) throws Exception {
            new ConditionRewriter2(this, errors, scope, dialect).rewrite(c);
            seen.add(c.getTableName());
        }
    }

    @Test
    void thePlannerRunsEachRewriteStepThroughItsOwnOverrides() throws Exception {
        MemoryConnection conn = new MemoryConnection().table("T", "A").row("T", "1").row("T", "2");
        QueryPlanner planner = new QueryPlanner() {
            @Override
            protected List<ExpressionVisitor> rewriteSteps(RewriteScope scope, List<Exception> warnings) {
                List<ExpressionVisitor> steps = super.rewriteSteps(scope, warnings);
                steps.add(new LimitRule(scope, warnings));
                return steps;
            }
        };
        PreparedQuery q = planner.prepare(conn, QueryPlanner.REWRITE, "SELECT A FROM T WHERE A > 0");
        assertEquals("SELECT T.A FROM T WHERE T.A > 0 LIMIT 1", q.getStatement().toString());
        QueryResult r = q.execute(null);
        assertTrue(r.next());
        assertFalse(r.next());
        assertEquals("SELECT T.A FROM T", planner.prepare(conn, QueryPlanner.REWRITE, "SELECT A FROM T").getStatement().toString());
        assertEquals("[java.lang.Exception: limited already]", planner.prepare(conn, QueryPlanner.REWRITE, "SELECT A FROM T WHERE A > 0 LIMIT 5").getWarnings().toString());
    }

    @Test
    void blockVisitorsReachSubQueriesAndExpressionRewritersWorkBottomUp() throws Exception {
        Container c = SqlParser.parse("SELECT (SELECT MAX(b) FROM u) FROM t JOIN (SELECT 1 AS x FROM v) d ON d.x = 1 WHERE EXISTS (SELECT 1 FROM w WHERE 1 = 1 + 0)", null);
        Counter counter = new Counter();
        counter.visit(c, null, new Context(null, c));
        assertEquals("[u, v, w, t]", counter.seen.toString());
        new ExpressionRewriter() {
            @Override
            protected Expression rewrite(Expression e) throws Exception {
                Expression r = super.rewrite(e);
                return r instanceof Block && r.isConstant() ? new Constants(r.evaluate()) : r;
            }
        }.rewrite(c, RewriteMode.ALL, null);
        assertTrue(c.toString().endsWith("WHERE EXISTS (SELECT 1 FROM w WHERE 1 = 1)"), c.toString());
    }
}
