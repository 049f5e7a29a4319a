package BeldeRen;

import java.util.HashMap;
import java.util.Map;

/** A connection's prepared statements by id; COM_STMT_PREPARE's executor: it keeps the statement planned and answers with its id. */
final class StatementCache implements QueryExecutor {
   private final Map<Long, PreparedStatementInfo> statements = new HashMap<>();
   private long nextId = 1;

   public long add(PreparedStatementInfo info) {
      statements.put(nextId, info);
      return nextId++;
   }

   public PreparedStatementInfo get(long id) {
      return statements.get(id);
   }

   public void remove(long id) {
      statements.remove(id);
   }

   /** Keeps a planned statement, its ? markers as its parameters; the reply (COM_STMT_PREPARE_OK) gives its id and parameters. */
   @Override
   public ExecutionOutcome execute(int sessionId, String query, PreparedStatementInfo prepared) {
      prepared.parameters = new ColumnDefinition[markers(query)];
      for (int i = 0; i < prepared.parameters.length; i++) prepared.parameters[i] = new ColumnDefinition("?");
      prepared.longData = new Object[prepared.parameters.length];
      long id = add(prepared);
      ExecutionOutcome outcome = new ExecutionOutcome();
      outcome.response = connection -> new CommandResult(connection) {
         @Override
         public void write() {
            PacketBuffer b = new PacketBuffer(connection.getSequenceId());
            b.int1(0).int4(id).int2(0).int2(prepared.parameters.length).int1(0).int2(0).end();
            for (ColumnDefinition p : prepared.parameters) p.write(b, false);
            if (prepared.parameters.length > 0) ResultEncoder.eof(b, connection.status());
            byte[] data = b.toBytes();
            connection.getOutput().write(data, 0, data.length);
         }

         @Override
         public long getLength() {
            return -1;
         }
      };
      return outcome;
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
