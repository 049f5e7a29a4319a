package BeldeRen;

final class ExecutePreparedHandler extends BaseDatabaseCommand
{
  private final PreparedStatementCache preparedStatements;

  public ExecutePreparedHandler(DatabaseConnection connection, SqlParser sqlParser,
      PreparedStatementCache preparedStatements)
  {
    super(connection, sqlParser);
    this.preparedStatements = preparedStatements;
  }


  @Override
  public CommandResult execute(ExecuteRequest request) throws Exception
  {
    connection.log(2, database.getQueryName(),
      ExecuteRequest.describe(request.getId()) + " "
      + request.getStatementName());
    PreparedStatementEntry preparedStatement = preparedStatements.find(request.getStatementName());

    if (preparedStatement == null) {
      throw ExceptionFactory.create(new ApiException(
        Messages.get("No prepared SQL statement.")));
    }
    else {
      preparedStatement.parameterValues = new Object[preparedStatement.parameterTypes.length];
    }

    return new QueryResult(database, sharedCache, false);
  }
}
