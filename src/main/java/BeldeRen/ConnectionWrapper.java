package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements <code>AdapterConnection</code> abstract class to wrap another
 * connection and provide query processing.
 *
 */
class ConnectionWrapper extends AdapterConnection {

    /** Connection to delegate the query execution to. */
    private Connection2 connection;

    /**
     * Creates new wrapper connection
     *
     * @param connection connection to delegate to
     * @param statementClass statement class name
     * @param tableClass table class name
     */
    public ConnectionWrapper(Connection2 connection, String statementClass, String tableClass) {
        super(statementClass, tableClass);
        this.connection = connection;
    }

    /**
     * Opens connection.
     *
     * @throws Exception if cannot open connection
     */
    @Override
    public void open() throws Exception {
        if (!connection.isOpen()) {
            connection.open();
        }
    }

    /**
     * Closes connection.
     *
     * @throws Exception if cannot close connection
     */
    @Override
    public void close() throws Exception {
        connection.close();
    }

    /**
     * Obtains the list of tables available in the adapter.
     *
     * @param catalog catalog name
     * @param schema schema name
     * @param table table name
     * @return list of table names available in this adapter
     * @exception Exception on error
     */
    @Override
    public SchemaObject[] getTables(String catalog, String schema, String table) throws Exception {
        // Listing options are rebuilt on each call; ExpandCatalogSchemas counts as true when the
        // connection does not set it.
        ListOptions options = new ListOptions();
        options.expandCatalogSchemas = connection.getOption(ConnectionOption.ExpandCatalogSchemas, true);
        options.includeDetails = true;

        // The connection supplies the object kinds, so "tables" means whatever kind set it reports
        // for them.
        ObjectKinds mm = connection.getObjectKinds();
        return connection.listObjects(catalog, schema, table, mm.tables(), options);
    }

    /**
     * Gets list of exported keys.
     *
     * @param catalog catalog name
     * @param schema schema name
     * @param table table name
     * @return list of keys exported from this table
     * @throws Exception on error
     */
    @Override
    public SchemaObject[] getExportedKeys(String catalog, String schema, String table) throws Exception {
        ListOptions options = new ListOptions();
        options.expandCatalogSchemas = connection.getOption(ConnectionOption.ExpandCatalogSchemas, true);
        options.includeDetails = true;

        ObjectKinds mm = connection.getObjectKinds();
        return connection.listObjects(catalog, schema, table, mm.exportedKeys(), options);
    }

    /**
     * Obtains full list of primary keys from the table.
     *
     * @param catalog catalog name
     * @param schema schema name
     * @param table table name
     * @return list of primary keys
     * @throws Exception on error
     */
    @Override
    public PrimaryKey[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return connection.getPrimaryKeys(catalog, schema, table);
    }

    /**
     * Obtains list of the foreign keys (references to the primary keys of other tables)
     * provided by this adapter.
     *
     * @param catalog catalog name
     * @param schema schema name
     * @param table table name
     * @return list of foreign keys
     * @throws Exception on error
     */
    @Override
    public ForeignKey[] getForeignKeys(String catalog, String schema, String table) throws Exception {
        return connection.getForeignKeys(catalog, schema, table);
    }

    @Override
    public CatalogEntry[] getCatalogs(String table, String column) throws Exception {
        return connection.findCatalogs(table, column, null, false).toArray();
    }

    /**
     * Creates query statement.
     */
    @Override
    public AdapterQuery prepareStatement(ExpressionHolder statement) throws Exception {
        // The same QueryStatement is kept in the AdapterQuery and executed later by
        // executeStatement, which casts it back.
        QueryStatement connectionStatement = connection.getStatementFactory().createStatement(connection, statement);

        // The query is flagged as returning rows only for SELECT statements.
        AdapterQuery returnable = new AdapterQuery(statement.getType() == StatementType.SELECT);
        returnable.setStatement(connectionStatement);
        returnable.setColumns(readResultSetMeta(connectionStatement));
        // One untyped Parameter per selected column; an empty array for non-SELECT statements.
        returnable.setParameters(collectSelectedColumns(connectionStatement));
        return returnable;
    }

    /**
     * Executes a statement with parameters.
     */
    @Override
    public ResultHandle executeStatement(AdapterQuery statement, ParameterList arguments)
            throws Exception {
        // The cast holds only for queries built by prepareStatement, which always stores a
        // QueryStatement.
        return ((QueryStatement) statement.getStatement()).execute(arguments);
    }

    /**
     * Executes a query with fetch step.
     */
    @Override
    public ResultHandle executeWithFetch(ExpressionHolder statement, ParameterList arguments,
                                 int fetchSize) throws Exception {
        return new StatementBuilder().build(connection, statement).execute(arguments);
    }

    /**
     * Executes an update statement
     */
    @Override
        public int executeUpdate(ExpressionHolder statement, ParameterList arguments)
                                    throws Exception {

        // The handle is closed in finally, so it is released even when reading the update count
        // throws.
        ResultHandle resultSet = new StatementBuilder().build(connection, statement).execute(arguments);
        try {
            return resultSet.getUpdateCount();
        } finally {
            resultSet.close();
        }
    }

    /**
     * Executes arbitrary query on the target source.
     */
    @Override
    public ResultHandle executeQuery(String query, ParameterList arguments)
            throws Exception {
        QueryStatement statement = connection.getStatementFactory().createQueryStatement(connection, 4, query);

        QueryMetadata staticMeta = null;
        // Arguments with no type get one from the described query, matched by position: argument p
        // takes parameter type p, so argument order must follow placeholder order. describeQuery
        // runs at most once, and only if some argument is untyped. The caller's Parameter objects
        // are changed in place.
        if (arguments != null && arguments.size() > 0) {
            for (int p = 0; p < arguments.size(); p++) {
                Parameter arg = arguments.get(p);
                if (arg.getType() == null) {
                    if (staticMeta == null) {
                        staticMeta = connection.describeQuery(null, null, query);
                    }

                    arg.setType(staticMeta.getParameterType(p));
                }
            }
        }
        return statement.execute(arguments);
    }

    /**
     * Rewrites input query producing an equivalent query with other structure.
     *
     * @param expression
     * @param arguments
     * @return the expression unchanged
     * @throws Exception
     */
    @Override
    public ExpressionHolder rewriteQuery(ExpressionHolder expression, ParameterList arguments)
            throws Exception {
        // Connection does not support rewrite
        return expression;
    }

    /**
     * Opens the statement in fetch mode 2 only to read column metadata. The finally block always
     * puts mode 0 back, even on failure, so later executions of the same statement run in mode 0.
     */
    private static ColumnInfo[] readResultSetMeta(QueryStatement resultSetMetaStatement) throws Exception {
        ResultHandle rs = null;
        try {
            resultSetMetaStatement.setFetchMode(2);
            rs = resultSetMetaStatement.open();
            return ColumnInfos.fromMetadata(rs.getMetadata());
        } finally {
            resultSetMetaStatement.setFetchMode(0);
            // rs stays null when open() threw, so there is nothing to close.
            if (rs != null) {
                rs.close();
            }
        }
    }

    private static Parameter[] collectSelectedColumns(QueryStatement query) throws Exception {
        // Statements without a SELECT part get an empty array, never null.
        if (query.getParsedQuery().getSelect() == null) {
            return new Parameter[0];
        }

        List<Parameter> arguments = new ArrayList<Parameter>();
        for (Statement column : query.getParsedQuery().getSelect().getColumns()) {
            // Only SelectColumn entries count; other column statements are skipped.
            if (column instanceof SelectColumn) {
                arguments.add(new Parameter(column.getName(), null));
            }
        }

        return arguments.toArray(new Parameter[0]);
    }
}
