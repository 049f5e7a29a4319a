/*
 * Handles a close-statement command by logging it, dropping the statement id from the shared
 * StatementCache and returning a NoOpLimit result, so no reply packet is written.
 */
package BeldeRen;

/** COM_STMT_CLOSE: forgets the prepared statement; no reply. */
final class DeallocateHandler extends BaseDatabaseCommand {
   private final StatementCache statements;

   public DeallocateHandler(ClientBridge connection, SessionState database, StatementCache statements) {
      super(connection, database);
      this.statements = statements;
   }

   @Override
   public CommandResult execute(Packet packet) throws Exception {
      connection.log(2, database.getId(), Packet.commandName(packet.getCommand()) + " " + packet.getStatementId());
      statements.remove(packet.getStatementId());
      return new NoOpLimit();
   }
}
