package BeldeRen;

/**
 * A connection: the tables and procedures it serves, and the engine that runs SQL on them.
 */
public interface Connection2 extends DataProvider {
    /** The SQL engine over this connection. */
    default QueryPlanner getQueryEngine() { return new QueryPlanner(); }

    default QueryPlanner getProvider() { return getQueryEngine(); }

    default ConnectionLogger getLogger() { return ConnectionLogger.DEFAULT; }
}
