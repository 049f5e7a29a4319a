package BeldeRen;

/** COM_STMT_PREPARE: parses the statement, keeps it in the connection's cache and answers with its id and parameters. */
final class PrepareHandler extends BaseDatabaseCommand {
   private final StatementCache statements;

   public PrepareHandler(ClientBridge connection, SessionState database, StatementCache statements) {
      super(connection, database);
      this.statements = statements;
   }

   @Override
   public CommandResult execute(Packet packet) throws Exception {
      String sql = packet.getArgument().trim().replaceAll(";+\\s*$", "");
      connection.log(2, database.getId(), Packet.commandName(packet.getCommand()) + " " + sql);
      ExpressionHolder holder = parser.parse(sql);
      PreparedStatementInfo prepared = new PreparedStatementInfo();
      prepared.catalog = holder.getDatabaseName() != null ? holder.getDatabaseName()
            : database.hasCurrentDatabase() ? database.getCurrentDatabase() : "INFORMATION_SCHEMA";
      getDatabase(prepared.catalog);
      prepared.statement = holder.getContainer();
      prepared.parameters = new ColumnDefinition[markers(sql)];
      for (int i = 0; i < prepared.parameters.length; i++) prepared.parameters[i] = new ColumnDefinition("?");
      prepared.longData = new Object[prepared.parameters.length];
      long id = statements.add(prepared);
      return new CommandResult(connection) {
         @Override
         public void write() {
            PacketBuffer b = new PacketBuffer(connection.getSequenceId());
            b.int1(0).int4(id).int2(0).int2(prepared.parameters.length).int1(0).int2(0).end();
            for (ColumnDefinition p : prepared.parameters) p.write(b, false);
            if (prepared.parameters.length > 0) ResultEncoder.eof(b);
            byte[] data = b.toBytes();
            connection.getOutput().write(data, 0, data.length);
         }

         @Override
         public long getLength() {
            return -1;
         }
      };
   }

   /** The count of ? markers outside quoted text. */
   static int markers(String sql) {
      int count = 0;
      char quote = 0;
      for (char c : sql.toCharArray()) {
         if (quote != 0) {
            if (c == quote) quote = 0;
         } else if (c == '\'' || c == '"' || c == '`') {
            quote = c;
         } else if (c == '?') {
            count++;
         }
      }
      return count;
   }
}
