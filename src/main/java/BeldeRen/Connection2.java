package BeldeRen;

/**
 * A connection: the tables and procedures it serves, and the engine that runs SQL on them.
 */
public interface Connection2 extends DataProvider {
    /** The SQL engine over this connection. */
    default QueryPlanner getQueryEngine() { return new QueryPlanner(); }

    default QueryPlanner getProvider() { return getQueryEngine(); }

    /** A connection setting; a connection without settings has none. */
    default String getProperty(String name) { return null; }

    default String getSetting(String name) { return getProperty(name); }

    default ConnectionLogger getLogger() { return ConnectionLogger.DEFAULT; }
}
