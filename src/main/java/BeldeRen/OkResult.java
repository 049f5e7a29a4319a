/*
 * Writes one OK packet to the session's connection as a command's result.
 */
package BeldeRen;

/** Sends an OK packet; moreResults marks that another result follows. */
final class OkResult extends CommandResult {
   private final OkPacket packet;
   private final boolean moreResults;

   public OkResult(SessionState state, OkPacket packet, boolean moreResults) {
      super(state.getConnection());
      this.packet = packet;
      this.moreResults = moreResults;
   }

   @Override
   public void write() {
      // When moreResults is set, the connection's status gains MORE_RESULTS. For example, status
      // 0x0002 becomes 0x000A, which tells the client that another result follows.
      byte[] data = packet.encode(connection.status() | (moreResults ? OkPacket.MORE_RESULTS : 0), connection.getSequenceId());
      connection.getOutput().write(data, 0, data.length);
   }

   @Override
   public long getLength() {
      return -1;
   }
}
