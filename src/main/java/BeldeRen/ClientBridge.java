package BeldeRen;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/** One client's connection: its socket, packet stream, the capabilities agreed at the handshake. */
final class ClientBridge {
   static final int LONG_PASSWORD = 0x1, FOUND_ROWS = 0x2, LONG_FLAG = 0x4, CONNECT_WITH_DB = 0x8, COMPRESS = 0x20,
         PROTOCOL_41 = 0x200, TRANSACTIONS = 0x2000, SECURE_CONNECTION = 0x8000, MULTI_RESULTS = 0x20000,
         PLUGIN_AUTH = 0x80000, PLUGIN_AUTH_LENENC = 0x200000;
   private static final Logger LOG = Logger.getLogger("BeldeRen.MySqlServer");
   final Socket socket;
   final int id;
   final long started = System.currentTimeMillis();
   private final PacketStream stream;
   int capabilities;
   Session session;
   volatile String command = "Connect";

   public ClientBridge(Socket socket, int id) throws IOException {
      this.socket = socket;
      this.id = id;
      this.stream = new PacketStream(socket.getInputStream(), socket.getOutputStream());
   }

   /** Logs at level 0 (error), 1 (info) or 2 (verbose). */
   public void log(int level, String id, String text) {
      LOG.log(level == 0 ? Level.WARNING : level == 1 ? Level.INFO : Level.FINE, "[" + id + "] " + text);
   }

   /** The server status flags of the OK and EOF packets: autocommit unless the session has set it off, and quotes doubled in text, not escaped with a backslash. */
   public int status() {
      return (session == null || Strings.toBoolean(session.variables.get("autocommit"), true) ? OkPacket.AUTOCOMMIT : 0) | OkPacket.NO_BACKSLASH_ESCAPES;
   }

   public int getCapabilities() {
      return capabilities;
   }

   public int getSequenceId() {
      return stream.getSequenceId();
   }

   public PacketStream getOutput() {
      return stream;
   }

   public void close() {
      try {
         socket.close();
      } catch (IOException e) {
         log(0, "" + id, Strings.getMessage(e));
      }
   }
}
