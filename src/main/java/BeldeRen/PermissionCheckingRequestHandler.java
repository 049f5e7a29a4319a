/*
 * Handles one client command: it logs it, parses the argument, rewrites it for the target object
 * and database, and parses the rewritten query through the catalog to check the session user's
 * permission. A denial is logged at level 0 and answered with an access-denied error; otherwise
 * the query is planned on the database chosen from the referenced tables and run by the injected
 * executor.
 */
package BeldeRen;

final class PermissionCheckingRequestHandler extends BaseDatabaseCommand {
	private final QueryExecutor executor;

	/**
	 * Constructor.
	 *
	 * @param  oConnection  Database connection.
	 * @param  parser  Query parser.
	 * @param  executor  Query executor.
	 */
	public PermissionCheckingRequestHandler(final ClientBridge oConnection, final SessionState parser, final QueryExecutor executor) {
		super(oConnection, parser);

		this.executor = executor;
	}

	/**
	 * @see BaseDatabaseCommand#handle(ClientMessage)
	 */
	@Override
	public CommandResult execute(final Packet message) throws Exception {
		// log the query
		connection.log(2, database.getId(), Packet.commandName(message.getCommand()) + " " + message.getArgument());

		ExpressionHolder queryList = parser.parse(message.getArgument());
		DatabaseCriteria databaseCriteria = DatabaseCriteria.of(queryList.getObjectName(), queryList.getDatabaseName());

		IExpressionVisitor filter = parser.rewrite(databaseCriteria);

		String query = filter.getQuery();

		Catalog ctx = database.getCatalog();

		// parse query
		PermissionChecker visitor = PermissionChecker.create(ctx, ctx.parse(query));

		// The check uses the user name and the database named by the parsed criteria, and happens
		// before any planning or execution.
		if (!visitor.isAllowed(database.getSession().user.getName(), databaseCriteria.getDatabaseName())) {
			String error = Messages.format("Access denied for user '{0}'@'{1}'. {2}", new Object[] {database.getSession().user.getName(), database.getSession().user.getHost(), Messages.format("The user {0} does not have the permission for {1}", new Object[] {database.getSession().user.getName(), queryList.getObjectName()})});
			connection.log(0, database.getId(), error);

			ServerError exception = ServerError.ACCESS_DENIED.withMessage(error);

			return new ErrorResponseWriter(connection, exception);
		}

		int sessionIdentifier = database.getSessionId();

		if (queryList.getDatabaseName() != null) {
			DataProvider executor = getDatabase(queryList.getDatabaseName());
		}

		QueryAnalyzer analyzer = new QueryAnalyzer(queryList);
		Database targetDatabase = getTableExecutor(analyzer.getTables());
		// The base class's access check over the referenced tables also runs before the plan is
		// built.
		checkDatabaseAccess(queryList, analyzer.getTables());

		PreparedStatementInfo plan = targetDatabase.plan(queryList);
		ExecutionOutcome result = executor.execute(sessionIdentifier, query, plan);

		// A response factory from the executor takes precedence; otherwise an OK packet carries
		// the row count narrowed to int, the insert id and warning count, with an empty message.
		return result.response != null ? result.response.apply(connection) : new OkResult(database, new OkPacket((int) result.rowCount, result.insertId, result.warningCount, ""), false);
	}
}
