package BeldeRen;

final class QueryBlockPlanner extends BaseDatabaseCommand
{
  public QueryBlockPlanner(ClientBridge connection, SessionState database)
  {
    super(connection, database);
  }

  @Override
  public CommandResult execute(Packet packet)
    throws Exception
  {
    // Only logs the command name. The packet is otherwise ignored and a NoOpLimit is returned.
    this.connection.log(2, this.database.getId(), Packet.commandName(packet.getCommand()));
    return new NoOpLimit();
  }
}
