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

    // What ConnectionWrapper reads of a connection, from its tables and columns. A connection that keeps no session
    // (each statement is its own request) is always open, and has no option set.
    default boolean isOpen() { return true; }
    default void open() throws Exception { }
    default void close() throws Exception { }
    default boolean getOption(ConnectionOption option, boolean defaultValue) { return defaultValue; }
    default ObjectKinds getObjectKinds() { return new ObjectKinds(); }
    default StatementFactory getStatementFactory() { return new StatementFactory(); }
    default QueryMetadata describeQuery(String catalog, String schema, String sql) { return new QueryMetadata(sql); }

    /** The tables named like the pattern (% and _ wildcards, none for all); no keys are exported, for no column names another table. */
    default SchemaObject[] listObjects(String catalog, String schema, String table, String kind, ListOptions options) throws Exception {
        java.util.List<SchemaObject> found = new java.util.ArrayList<SchemaObject>();
        String pattern = table == null ? ".*" : "(?i)" + table.replace("%", ".*").replace("_", ".");
        for (String name : ObjectKinds.TABLES.equals(kind) ? getTables() : new String[0])
            if (name.matches(pattern)) found.add(new SchemaObject(catalog, schema, name, kind));
        return found.toArray(new SchemaObject[0]);
    }

    default PrimaryKey[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        java.util.List<PrimaryKey> keys = new java.util.ArrayList<PrimaryKey>();
        for (ColumnInfo c : getColumns(catalog, schema, table)) if (c.isPrimaryKey()) keys.add(new PrimaryKey(table, c.getName(), keys.size() + 1));
        return keys.toArray(new PrimaryKey[0]);
    }

    default ForeignKey[] getForeignKeys(String catalog, String schema, String table) throws Exception { return new ForeignKey[0]; }

    /** The catalogs of the table's columns (of every table when none is named). */
    default CatalogList findCatalogs(String table, String column, String schema, boolean exact) throws Exception {
        CatalogList catalogs = new CatalogList();
        for (String t : table == null ? getTables() : new String[] {table})
            for (ColumnInfo c : getColumns(null, schema, t))
                if (c.getCatalog() != null && (column == null || c.getName().equalsIgnoreCase(column))
                        && catalogs.stream().noneMatch(e -> e.name.equals(c.getCatalog()))) catalogs.add(new CatalogEntry(c.getCatalog()));
        return catalogs;
    }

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
