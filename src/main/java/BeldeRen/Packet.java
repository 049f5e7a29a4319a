package BeldeRen;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** One client command packet: the command byte and its argument. */
final class Packet {
   private static final String[] NAMES = {"COM_SLEEP", "COM_QUIT", "COM_INIT_DB", "COM_QUERY", "COM_FIELD_LIST", "COM_CREATE_DB",
         "COM_DROP_DB", "COM_REFRESH", "COM_SHUTDOWN", "COM_STATISTICS", "COM_PROCESS_INFO", "COM_CONNECT", "COM_PROCESS_KILL",
         "COM_DEBUG", "COM_PING", "COM_TIME", "COM_DELAYED_INSERT", "COM_CHANGE_USER", "COM_BINLOG_DUMP", "COM_TABLE_DUMP",
         "COM_CONNECT_OUT", "COM_REGISTER_SLAVE", "COM_STMT_PREPARE", "COM_STMT_EXECUTE", "COM_STMT_SEND_LONG_DATA",
         "COM_STMT_CLOSE", "COM_STMT_RESET", "COM_SET_OPTION", "COM_STMT_FETCH", "COM_DAEMON", "COM_BINLOG_DUMP_GTID",
         "COM_RESET_CONNECTION"};
   private final byte[] data;

   public Packet(byte[] data) {
      this.data = data;
   }

   public static String commandName(int command) {
      return command < NAMES.length ? NAMES[command] : "COM_" + command;
   }

   public int getCommand() {
      return data[0] & 0xFF;
   }

   /** The text after the command byte; for COM_FIELD_LIST the table name before its NUL. */
   public String getArgument() {
      int end = data.length;
      for (int i = 1; getCommand() == 4 && i < data.length; i++)
         if (data[i] == 0) end = Math.min(end, i);
      return new String(data, 1, end - 1, StandardCharsets.UTF_8);
   }

   public long getStatementId() {
      return new PacketReader(Arrays.copyOfRange(data, 1, 5)).readInt() & 0xFFFFFFFFL;
   }

   /** The bytes after the statement id of a COM_STMT_* command. */
   public byte[] getPayload() {
      return Arrays.copyOfRange(data, 5, data.length);
   }
}
