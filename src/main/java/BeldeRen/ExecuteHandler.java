/*
 * Reads a two-byte parameter index and the rest of the payload, then appends that payload to the
 * parameter's buffer in the cached prepared statement, so repeated packets build up one value. An
 * unknown statement id or an index past the parameter count is ignored without error.
 */
package BeldeRen;

/** COM_STMT_SEND_LONG_DATA: appends the data to the parameter's long data; no reply. */
final class ExecuteHandler extends BaseDatabaseCommand {
   private final StatementCache statements;

   public ExecuteHandler(ClientBridge connection, SessionState database, StatementCache statements) {
      super(connection, database);
      this.statements = statements;
   }

   @Override
   public CommandResult execute(Packet packet) throws Exception {
      PacketReader r = new PacketReader(packet.getPayload());
      int param = r.readShort();
      byte[] data = r.readRest();
      PreparedStatementInfo prepared = statements.get(packet.getStatementId());
      if (prepared != null && param < prepared.longData.length) {
         byte[] old = (byte[]) prepared.longData[param];
         byte[] joined = new byte[(old == null ? 0 : old.length) + data.length];
         if (old != null) System.arraycopy(old, 0, joined, 0, old.length);
         // The new chunk goes at the end of the joined array: 3 old bytes plus a 2-byte chunk give
         // 5 bytes, with the chunk starting at index 3.
         System.arraycopy(data, 0, joined, joined.length - data.length, data.length);
         prepared.longData[param] = joined;
      }
      return new NoOpLimit();
   }
}
