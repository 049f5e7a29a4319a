package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL engine's front door: parses a statement and runs the rewrite steps on it.
 */
public class QueryPlanner {
    /** The {@link #prepare} flags the callers pass; every statement prepared is rewritten, whatever its flags. */
    public static final int REWRITE = 1;

    public PreparedQuery prepare(Connection2 connection, int flags, String sql) throws CommandException {
        Container statement = SqlParser.parse(sql, ParserOptions.defaults());
        List<Exception> warnings = new ArrayList<Exception>();
        Context context = new Context(connection, statement);
        for (ExpressionVisitor step : rewriteSteps(connection, warnings)) step.run(statement, context);
        return new PreparedQuery(connection, statement, warnings);
    }

    /**
     * The rewrite steps, in the order they run; each gets the metadata scope and the shared warning list, and a step that
     * fails leaves its warning there. The order the rules need: DummyTable, Resolving, AnnotateTableName, Distinct,
     * ExpandAsterisk, FormulaAlias / AppendNestedQueryTableName / DistinctLimitNormalizer, CriteriaWithSubQuery /
     * CorrelatedSubQuery, the join visitors, the criteria rules, ColumnAlias last.
     */
    protected List<ExpressionVisitor> rewriteSteps(RewriteScope scope, List<Exception> warnings) {
        List<ExpressionVisitor> steps = new ArrayList<ExpressionVisitor>();
        List<Exception> w = warnings;
        Connection2 conn = scope instanceof Connection2 ? (Connection2) scope : null;
        // names and sources first: the later rules need a FROM, qualified columns and expanded select lists
        steps.add(new DummyTableVisitor(w));
        steps.add(new ResolvingVisitor(null, c -> new ResolvedTarget(c.getTable() == null || c.getTable().getTableName() == null ? null
            : scope.getColumns(c.getTable().getCatalog(), c.getTable().getSchema(), c.getTable().getTableName())), scope, w, targets(conn)));
        steps.add(new AnnotateTableNameRule(scope, w));
        steps.add(new DistinctQueryPlan(scope, w));
        steps.add(new ExpandAsteriskVisitor(scope, w));
        steps.add(new FormulaAliasRewriter(scope, w));
        steps.add(new NestedQueryTableNameAppender(scope, w));
        steps.add(new DistinctLimitNormalizerRule(scope, w));
        // sub-queries to joins, then joins normalized and their equalities spread over the WHERE
        steps.add(new CriteriaSubQueryHandler(scope, w));
        steps.add(new CorrelatedSubQueryNode(scope, w));
        steps.add(new RewriteStep(scope, w, c -> new JoinVisitor(null, w, JoinType.INNER)));
        steps.add(new RewriteStep(scope, w, c -> new ConditionRewriter(null, w)));
        steps.add(new RewriteStep(scope, w, c -> new EqualityPropagationVisitor(null, w)));
        // WHERE simplification
        DateFunctionRewriter dates = new DateFunctionRewriter();
        if (conn != null) dates.setSettings(conn.getSettings());
        if (conn != null) steps.add(new RewriteStep(scope, w, dates));
        if (conn != null) steps.add(new RewriteStep(scope, w, new ColumnExpressionRewriter(conn)));
        steps.add(new RewriteStep(scope, w, new ConstantFoldingRewriter(false)));
        steps.add(new CombineCriteriaVisitor(scope, w));
        steps.add(new ContradictoryCriteriaHandler(scope, w));
        steps.add(new DeduplicateInListValuesRule(scope, w));
        steps.add(new LikeToEqualsTransformer(scope, w));
        steps.add(new RewriteStep(scope, w, c -> new RangeOptimizer(null, w, c)));
        steps.add(new EmptyGroupByClause(scope, w));
        steps.add(new RewriteStep(scope, w, c -> new ScopeVisitor(null, w)));
        steps.add(new RewriteStep(scope, w, c -> new SubstitutingVisitor(null, w)));
        steps.add(new RewriteStep(scope, w, c -> new ColumnAliasVisitor(null, w)));
        return steps;
    }

    private static List<RewriteTarget> targets(Connection2 conn) {
        return conn == null ? new ArrayList<RewriteTarget>() : conn.getRewriteTargets();
    }
}
