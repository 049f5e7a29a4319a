/*
 * Writes a FieldList to the connection as one packet buffer: every column definition, then an EOF
 * carrying the connection status. The buffer is sent in a single write, starting at the
 * connection's current sequence id.
 */
package BeldeRen;

/** The COM_FIELD_LIST answer: a definition per column, then EOF. */
final class FieldListResponse extends CommandResult {
   private final FieldList list;

   public FieldListResponse(SessionState state, FieldList list) {
      super(state.getConnection());
      this.list = list;
   }

   @Override
   public void write() {
      PacketBuffer b = new PacketBuffer(connection.getSequenceId());
      for (ColumnDefinition c : list.columns) c.write(b, true);
      ResultEncoder.eof(b, connection.status());
      byte[] data = b.toBytes();
      connection.getOutput().write(data, 0, data.length);
   }

   @Override
   public long getLength() {
      return -1;
   }
}
