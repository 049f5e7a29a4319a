package BeldeRen;

/**
 * A connection: the tables and procedures it serves, and the engine that runs SQL on them.
 */
public interface Connection2 extends DataProvider, QuerySettings {
    /** The SQL engine over this connection. */
    default QueryPlanner getQueryEngine() { return new QueryPlanner(); }

    default QueryPlanner getProvider() { return getQueryEngine(); }

    /** A connection setting; a connection without settings has none. */
    default String getProperty(String name) { return null; }

    default String getSetting(String name) { return getProperty(name); }

    default ConnectionLogger getLogger() { return ConnectionLogger.DEFAULT; }

    /** The options the rewrite steps read. */
    default QuerySettings getSettings() { return this; }

    /** A connection property by name (Schema, UseOptimizedFiltersOnly, ...), or null. */
    @Override
    default String getOption(String name) { return getProperty(name); }

    /** What the engine may pass to this connection's tables; null passes every condition it can. */
    default FilterHandler getFilterHandler() { return null; }

    /** The named values queries may read as columns. */
    default java.util.List<RewriteTarget> getRewriteTargets() { return new java.util.ArrayList<RewriteTarget>(); }

    default EvaluatorFactory getEvaluatorFactory() { return ExpressionEvaluator::new; }
}
