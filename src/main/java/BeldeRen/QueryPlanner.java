package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL engine's front door: parses a statement and runs the rewrite steps on it.
 */
public class QueryPlanner {
    /** {@link #prepare} flag: run the rewrite steps. */
    public static final int REWRITE = 1;

    public PreparedQuery prepare(Connection2 connection, int flags, String sql) throws CommandException {
        Container statement = SqlParser.parse(sql, ParserOptions.defaults());
        List<Exception> warnings = new ArrayList<Exception>();
        if ((flags & REWRITE) != 0) {
            Context context = new Context(connection, statement);
            for (ExpressionVisitor step : rewriteSteps(connection, warnings)) step.run(statement, context);
        }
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
        return steps;
    }
}
