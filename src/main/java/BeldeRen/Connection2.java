package BeldeRen;

/**
 * A connection: the tables and procedures it serves, and the engine that runs SQL on them.
 */
public interface Connection2 extends DataProvider {
    /** The SQL engine over this connection. */
    default QueryPlanner getQueryEngine() { return new QueryPlanner(); }

    default QueryPlanner getProvider() { return getQueryEngine(); }

    /** The options the rewrite steps read. */
    default QuerySettings getSettings() { return (name, dflt) -> dflt; }

    /** The named values queries may read as columns. */
    default java.util.List<RewriteTarget> getRewriteTargets() { return new java.util.ArrayList<RewriteTarget>(); }

    default EvaluatorFactory getEvaluatorFactory() { return ExpressionEvaluator::new; }
}
