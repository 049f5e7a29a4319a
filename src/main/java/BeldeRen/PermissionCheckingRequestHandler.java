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
	public PermissionCheckingRequestHandler(final ClientConnection oConnection, final QueryParser parser, final QueryExecutor executor) {
		super(oConnection, parser);

		this.executor = executor;
	}

	/**
	 * @see BaseDatabaseCommand#handle(ClientMessage)
	 */
	@Override
	public ResponseWriter handle(final ClientMessage message) throws Exception {
		// log the query
		connection.log(2, database.getId(), ClientMessage.commandName(message.getCommand()) + " " + message.getText());

		ExpressionHolder queryList = ExpressionHolder.parse(message.getText(), ParserOptions.defaults());
		DatabaseCriteria databaseCriteria = DatabaseCriteria.of(queryList.getObjectName(), queryList.getDatabaseName());

		IExpressionVisitor filter = parser.rewrite(databaseCriteria);

		String query = filter.getQuery();

		VisitContext ctx = database.getServer().visitContext;

		// parse query
		AccessCheck visitor = AccessChecks.create(ctx, ctx.parse(query));

		if (!visitor.isAllowed(database.getSession().user.getName(), databaseCriteria.getDatabaseName())) {
			String error = Messages.format("Access denied for user '{0}'@'{1}'. {2}", new Object[] {database.getSession().user.getName(), database.getSession().user.getHost(), Messages.format("The user {0} does not have the permission for {1}", new Object[] {database.getSession().user.getName(), queryList.getObjectName()})});
			connection.log(0, database.getId(), error);

			ServerError exception = ServerError.ACCESS_DENIED.withMessage(error);

			return new ErrorResponseWriter(database, exception);
		}

		int sessionIdentifier = database.getSessionId();

		if (queryList.getDatabaseName() != null) {
			DatabaseSwitcher executor = new DatabaseSwitcher(database.getId());
			executor.apply(queryList);
		}

		QueryAnalyzer mplan = new QueryAnalyzer(queryList);
		TableExecutor mexecutor = getTableExecutor(mplan.getTables());
		checkTables(queryList, mplan.getTables());

		ExecutionPlan plan = mexecutor.plan(queryList);
		ExecutionOutcome result = executor.execute(sessionIdentifier, query, plan);

		return new OkResponseWriter(database, new OkPacket((int) result.rowCount, result.insertId, result.warningCount));
	}
}
