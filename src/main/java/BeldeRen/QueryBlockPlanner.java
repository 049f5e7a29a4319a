package BeldeRen;

final class QueryBlockPlanner extends BaseDatabaseCommand
{
  public QueryBlockPlanner(ClientBridge paramConnection, SessionState paramDatabase)
  {
    super(paramConnection, paramDatabase);
  }

  @Override
  public CommandResult execute(Packet paramSqlText)
    throws Exception
  {
    this.connection.log(2, this.database.getId(), Packet.commandName(paramSqlText.getCommand()));
    return new NoOpLimit();
  }
}
