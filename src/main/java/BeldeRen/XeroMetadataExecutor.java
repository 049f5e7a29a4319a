/*
 * Runs read-only queries against metadata tables. Each table name resolves to a MetadataTable
 * built once through a lazily created factory and kept in a static list shared by all instances.
 * executeQuery rejects anything but SELECT, checks access, collects the FROM table's columns as a
 * child result, then returns either an empty row list for schema-only requests or the table's
 * rows. Naming options come from the current driver connection.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class XeroMetadataExecutor extends AbstractExecutor implements StatementExecutor {
	/**
	 * Guards only creation of the shared factory; cachedTables is locked on itself.
	 */
	private static Object cacheLock = new Object();
	private static List<MetadataTable> cachedTables = new ArrayList<MetadataTable>();
	private static MetadataTableFactory registry = null;

	private DriverConnection connection;
	private MetadataOptions options;

	/**
	 * A connection that is not a DriverConnection leaves connection null and options unapplied.
	 */
	public XeroMetadataExecutor(ConnectionHandle connection) {
		super(connection, null);
		options = new MetadataOptions();

		if (connection instanceof DriverConnection) {
			this.connection = (DriverConnection) connection;
			applyOptions((DriverConnection) connection);
		}
	}

	/**
	 * Options are re-applied from the stored connection even when the argument is not a
	 * DriverConnection, so the previous driver connection's settings, or None and false if there
	 * never was one, stay in force.
	 */
	@Override
	public void setConnection(ConnectionHandle connection) {
		if (connection instanceof DriverConnection) {
			this.connection = (DriverConnection) connection;
		}

		applyOptions(this.connection);
	}

	@Override
	public ExecutionResult describe(QueryRequest r) throws Exception {
		MetadataStatement statement = new MetadataStatement(connection, r);
		return describe(statement);
	}

	@Override
	public ExecutionResult describe(ParsedStatement statement) throws Exception {
		return new StatementDescription(statement.getParseResult());
	}

	/**
	 * The parameter description is empty for every request.
	 */
	@Override
	public ExecutionResult describeParameters(QueryRequest r) throws Exception {
		return new EmptyDescription(DescriptionKind.None);
	}

	public ConnectionHandle getConnection() {
		return connection;
	}

	/**
	 * The pattern argument is not used; lookup goes by table name, and findTable creates and
	 * caches a table that is not yet known.
	 */
	@Override
	public ColumnInfo[] getColumns(String tablespace, String schemaName, String tableName, String pattern) throws Exception {
		MetadataTable entry = findTable(tablespace, schemaName, tableName, options);
		return entry.getColumns(this);
	}

	@Override
	public QueryResultSet executeQuery(ParsedStatement statement, ExecutionContext ncontext, int rsettings) throws Exception {
		QueryResultSet resultSet = null;
		ExpressionHolder plan = statement.getParseResult().getExpression();
		if (plan.getSelect() == null) {
			throw ServerErrors.create(400, Messages.get("Only SELECT queries can be executed on metadata tables."));
		}

		// Access is checked before any columns or rows are read.
		AuthProvider.checkAccess(plan, ncontext, connection.getPermissions());

		CompositeExpression metadata = plan.getSelect();
		TableReference tableExpr = metadata.getFrom();
		Hashtable additionalResultSets = new Hashtable<>();
		// When FROM names a table and the select carries its own table name, the columns are
		// stored under that name lowercased as a child result.
		if (tableExpr != null && !Strings.isNullOrEmpty(tableExpr.getTableName())) {
			ColumnInfo[] cols = this.getColumns(tableExpr.getCatalog(), tableExpr.getSchema(), tableExpr.getTableName(), null);
			if (!Strings.isNullOrEmpty(metadata.getTableName())) {
				additionalResultSets.put(metadata.getTableName().toLowerCase(), new ColumnListResult(cols));
			}
		}

		List rows;
		// Schema-only requests return before the row lookup, so no rows are fetched and nothing is
		// added to the usage tracker.
		if (ResultSettings.isSchemaOnly(rsettings)) {
			rows = new ArrayList<>();
			MetadataResultSet rs = new MetadataResultSet(connection, metadata, rows);
			rs.setChildResults(additionalResultSets);
			return rs;
		}

		MetadataTable entry = findTable(tableExpr.getCatalog(), tableExpr.getSchema(), tableExpr.getTableName(), options);
		rows = entry.getRows(this, statement.getContext().getParameters(), metadata, ncontext);

		// Rows count toward the usage tracker only for names TableNames.isCounted accepts.
		if (TableNames.isCounted(metadata.getTableName())) {
			connection.getUsageTracker().addRows(rows.size());
		}

		MetadataResultSet rs = new MetadataResultSet(connection, metadata, rows);
		rs.setChildResults(additionalResultSets);
		resultSet = rs;
		return resultSet;
	}

	/**
	 * A statement from the converter wins; a metadata statement is the fallback when there is no
	 * converter or it returns null.
	 */
	@Override
	public ParsedStatement parse(QueryRequest r) throws Exception {
		ParsedStatement statement = null;
		if (objectConverter != null) {
			statement = objectConverter.toStatement(r);
		}

		if (statement == null) {
			statement = new MetadataStatement(connection, r);
		}

		return statement;
	}

	/**
	 * A null connection resets naming style to None and upper-case identifiers to false.
	 */
	private void applyOptions(DriverConnection props) {
		if (props != null) {
			options.namingStyle = AuthProvider.getNamingStyle(props);
			options.upperCaseIdentifiers = props.getBoolean("UpperCaseIdentifiers", false);
		} else {
			options.namingStyle = NamingStyle.None;
			options.upperCaseIdentifiers = false;
		}
	}

	/**
	 * Double-checked creation: a caller that finds no factory builds one under cacheLock only if
	 * it is still missing once the lock is held.
	 */
	private static MetadataTableFactory getRegistry() {
		if (registry == null) {
			synchronized (cacheLock) {
				if (registry == null) {
					registry = new MetadataTableFactory();
				}
			}
		}

		return registry;
	}

	/**
	 * Matches on name via namesMatch or on the alias list; tablespace and schema play no part in
	 * matching and only reach the factory. The first scan runs without a lock, the common path
	 * once a table is cached.
	 */
	private static MetadataTable findTable(String tablespace, String schemaName, String tableName, MetadataOptions options) throws Exception {
		MetadataTable entry = null;
		for (int i = 0; i < cachedTables.size(); i++) {
			MetadataTable temp = cachedTables.get(i);
			if (temp != null) {
				if (Strings.namesMatch(temp.name, tableName)) {
					entry = temp;
					break;
				}

				String[] aliases = temp.getAliases();
				if (aliases != null && Strings.contains(aliases, tableName, true)) {
					entry = temp;
					break;
				}
			}
		}

		if (entry != null)
			return entry;

		// Searching again under the list's lock picks up a table added by another thread after the
		// unlocked scan missed, so a new entry is appended only when it is still absent.
		synchronized (cachedTables) {
			for (int i = 0; i < cachedTables.size(); i++) {
				MetadataTable temp = cachedTables.get(i);
				if (temp != null && Strings.namesMatch(temp.name, tableName)) {
					entry = temp;
					break;
				}

				String[] aliases = temp.getAliases();
				if (aliases != null && Strings.contains(aliases, tableName, true)) {
					entry = temp;
					break;
				}
			}

			if (entry == null) {
				MetadataTableFactory registry = getRegistry();
				entry = registry.create(tablespace, schemaName, tableName, options);
				cachedTables.add(entry);
			}
		}

		return entry;
	}
}
