package BeldeRen;

final class QueryBlockPlanner extends BaseDatabaseCommand
{
  public QueryBlockPlanner(ConnectionContext paramConnection, DatabaseContext paramDatabase)
  {
    super(paramConnection, paramDatabase);
  }

  @Override
  public CommandResult execute(SqlText paramSqlText)
    throws Exception
  {
    this.connection.log(2, this.database.getName(), SqlText.format(paramSqlText.getText()));
    return new QueryResult(this.database, this.sharedCache, false);
  }
}
