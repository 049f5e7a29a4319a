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

    /** Refuses an operation that needs a permission (diskio, ...) the connection's ProviderPermissions do not grant ("All" grants all). */
    default void checkAccess(String permission, String operation) throws CommandException {
        String granted = Strings.coalesce(getProperty("ProviderPermissions"), "All");
        if (!Strings.equalsIgnoreCase(granted, "All") && !Strings.contains(Strings.splitValues(granted, true, ","), permission, true)) {
            throw ExceptionFactory.create(ErrorCode.DATA_SOURCE, 0, "{0} needs the permission {1}, which the connection does not grant.", operation, permission);
        }
    }

    default void checkPermission(String permission, String operation) throws CommandException { checkAccess(permission, operation); }

    default void logAccess(String permission, String operation) throws CommandException { checkAccess(permission, operation); }

    default void record(String permission, String operation) throws CommandException { checkAccess(permission, operation); }

    default ConnectionLogger getLogger() { return ConnectionLogger.DEFAULT; }
}
