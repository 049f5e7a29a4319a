package BeldeRen;

/** The commands without a handler of their own: OK for COM_PING and COM_RESET_CONNECTION (the session's variables back to their defaults), EOF for COM_SET_OPTION, the statistics text for COM_STATISTICS, else ERR 1047. */
final class DefaultHandler extends BaseDatabaseCommand {
   public DefaultHandler(ClientBridge connection, SessionState database) {
      super(connection, database);
   }

   @Override
   public CommandResult execute(Packet packet) throws Exception {
      connection.log(2, database.getId(), Packet.commandName(packet.getCommand()));
      if (packet.getCommand() == 31) database.getSession().variables.clear();
      if (packet.getCommand() == 14 || packet.getCommand() == 31) return new OkResult(database, new OkPacket(0, 0, 0, ""), false);
      if (packet.getCommand() == 27) return new FieldListResponse(database, new FieldList(new ColumnDefinition[0])); // EOF alone
      if (packet.getCommand() == 9) {
         String text = Messages.format("Uptime: {0}  Threads: {1}",
               (System.currentTimeMillis() - database.getServer().started) / 1000, database.getServer().connections.size());
         return new CommandResult(connection) {
            @Override
            public void write() {
               byte[] data = new PacketBuffer(connection.getSequenceId()).string(text).end().toBytes();
               connection.getOutput().write(data, 0, data.length);
            }

            @Override
            public long getLength() {
               return text.length();
            }
         };
      }
      return new ErrorResponseWriter(connection, ServerError.UNKNOWN_COMMAND.withMessage(
            Messages.format("Unknown command: {0}", Packet.commandName(packet.getCommand()))));
   }
}
