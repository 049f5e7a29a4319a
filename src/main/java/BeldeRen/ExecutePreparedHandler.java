/*
 * Handles a command on an existing prepared statement: it logs the command name and statement id,
 * looks the statement up in the shared cache, throws when the id is unknown, and otherwise
 * replaces the statement's longData with an empty array sized to its parameter count before
 * replying with a bare OK packet.
 */
package BeldeRen;

final class ExecutePreparedHandler extends BaseDatabaseCommand
{
  private final StatementCache preparedStatements;

  public ExecutePreparedHandler(ClientBridge connection, SessionState sqlParser,
      StatementCache preparedStatements)
  {
    super(connection, sqlParser);
    this.preparedStatements = preparedStatements;
  }


  @Override
  public CommandResult execute(Packet request) throws Exception
  {
    connection.log(2, database.getId(),
      Packet.commandName(request.getCommand()) + " "
      + request.getStatementId());
    PreparedStatementInfo preparedStatement = preparedStatements.get(request.getStatementId());

    if (preparedStatement == null) {
      throw ExceptionFactory.create(new ApiException(
        Messages.get("No prepared SQL statement.")));
    }
    else {
      preparedStatement.longData = new Object[preparedStatement.parameters.length];
    }

    return new OkResult(database, new OkPacket(0, 0, 0, ""), false);
  }
}
