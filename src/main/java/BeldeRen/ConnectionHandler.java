/*
 * Runs one client connection: login sends a greeting with a fresh 20-byte scramble, checks the
 * client's password token against the configured users and answers OK or ERR; handle then has an
 * ExpressionDispatcher answer each packet. A failing command gets an ERR from toError and the loop
 * goes on; any other failure is logged and ends the connection.
 */
package BeldeRen;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

/** Serves one client: the protocol 10 handshake with mysql_native_password, then its commands until COM_QUIT. */
final class ConnectionHandler {
   static final String VERSION = "5.7.99-Xero";
   static final String PLUGIN = "mysql_native_password";
   private static final int SERVER_CAPS = ClientBridge.LONG_PASSWORD | ClientBridge.FOUND_ROWS | ClientBridge.LONG_FLAG
         | ClientBridge.CONNECT_WITH_DB | ClientBridge.PROTOCOL_41 | ClientBridge.TRANSACTIONS | ClientBridge.SECURE_CONNECTION
         | ClientBridge.MULTI_RESULTS | ClientBridge.PLUGIN_AUTH | ClientBridge.PLUGIN_AUTH_LENENC;

   public ConnectionHandler() {
   }

   public void handle(AbstractServer server, ClientBridge bridge) {
      String id = "" + bridge.id;
      try {
         SessionBase session = (SessionBase) server.createSession(id);
         SessionState state = login(server, bridge, session);
         if (state == null) return;
         ExpressionDispatcher dispatcher = new ExpressionDispatcher(bridge, state);
         byte[] data;
         // The loop also stops at end of stream or on an empty packet; command 1 is answered first
         // and then ends it at the check below.
         while ((data = bridge.getOutput().readPacket()) != null && data.length > 0) {
            Packet packet = new Packet(data);
            bridge.command = Packet.commandName(packet.getCommand());
            try {
               CommandResult result = dispatcher.execute(packet);
               // close runs even when write throws; a write failure then reaches the catch below
               // and the client gets an ERR.
               try {
                  result.write();
               } finally {
                  result.close();
               }
            } catch (Exception e) {
               bridge.log(0, id, Strings.getMessage(e));
               new ErrorResponseWriter(bridge, toError(e)).write();
            }
            // While a command runs, bridge.command holds its name; between commands it reads
            // "Sleep".
            bridge.command = "Sleep";
            if (packet.getCommand() == 1) return;
         }
      } catch (Exception e) {
         bridge.log(0, id, Strings.getMessage(e));
      }
   }

   /** Runs the handshake; the session's state when the client is signed in, else null after an ERR. */
   private SessionState login(AbstractServer server, ClientBridge bridge, SessionBase session) throws Exception {
      byte[] scramble = new byte[20];
      SecureRandom random = new SecureRandom();
      // Each byte is 33 plus 0 to 93, so every value lies in 33..126 and none is 0.
      for (int i = 0; i < 20; i++) scramble[i] = (byte) (33 + random.nextInt(94));
      int caps = SERVER_CAPS | (session.getOptions().compression ? ClientBridge.COMPRESS : 0);
      // The scramble goes out in two parts, its first 8 bytes and then, after the padding, the
      // other 12; the capability flags go out as the low 16 bits, then the high 16 after the
      // status.
      byte[] hello = new PacketBuffer(0).int1(10).nulString(VERSION).int4(bridge.id).bytes(Arrays.copyOf(scramble, 8)).int1(0)
            .int2(caps).int1(45).int2(bridge.status()).int2(caps >>> 16).int1(21).bytes(new byte[10])
            .bytes(Arrays.copyOfRange(scramble, 8, 20)).int1(0).nulString(PLUGIN).end().toBytes();
      PacketStream out = bridge.getOutput();
      out.write(hello, 0, hello.length);
      byte[] data = out.readPacket();
      if (data == null) return null;
      PacketReader r = new PacketReader(data);
      int clientCaps = r.readInt();
      // Only the flags both sides set are kept; the ERR packet below and the compression switch
      // read this value.
      bridge.capabilities = clientCaps & caps;
      r.readInt();
      int charset = r.readByte();
      r.readBytes(23);
      String user = r.readNulString();
      // The token's framing depends on the client's flags: length-encoded, a one-byte length, or a
      // zero-terminated string.
      byte[] token = (clientCaps & ClientBridge.PLUGIN_AUTH_LENENC) != 0 ? r.readLenBytes()
            : (clientCaps & ClientBridge.SECURE_CONNECTION) != 0 ? r.readBytes(r.readByte()) : r.readNulString().getBytes(StandardCharsets.UTF_8);
      String db = (clientCaps & ClientBridge.CONNECT_WITH_DB) != 0 && r.remaining() > 0 ? r.readNulString() : "";
      String plugin = (clientCaps & ClientBridge.PLUGIN_AUTH) != 0 && r.remaining() > 0 ? r.readNulString() : PLUGIN;
      // A client that chose another plugin is sent 0xFE, PLUGIN and the same scramble, and its
      // next packet becomes the token.
      if (!PLUGIN.equals(plugin)) {
         byte[] change = new PacketBuffer(out.getSequenceId()).int1(0xFE).nulString(PLUGIN).bytes(scramble).int1(0).end().toBytes();
         out.write(change, 0, change.length);
         token = out.readPacket();
         if (token == null) return null;
      }
      String host = bridge.socket.getInetAddress().getHostAddress();
      String password = server.config.users.get(user);
      // An unknown user or a wrong token gives 1045, with "YES" when any token was sent; a correct
      // login is still refused with 1040 if the server does not accept the user.
      ServerError refused = password == null || !Arrays.equals(token, scramble(password, scramble))
            ? new ServerError(1045, "28000", Messages.format("Access denied for user '{0}'@'{1}' (using password: {2})", user, host, token.length > 0 ? "YES" : "NO"))
            : server.acceptsUser(user) ? null : new ServerError(1040, "08004", Messages.get("Too many users."));
      if (refused != null) {
         byte[] err = ErrorPackets.encode(bridge.capabilities, refused, out.getSequenceId());
         out.write(err, 0, err.length);
         return null;
      }
      session.user = new SessionUser(user, host);
      bridge.session = session;
      SessionState state = new SessionState(bridge, session, server, charset);
      if (!db.isEmpty()) {
         session.currentSchema = server.catalog.find(db);
         if (session.currentSchema == null) {
            new ErrorResponseWriter(bridge, new ServerError(1049, "42000", Messages.format("Unknown database '{0}'.", db))).write();
            return null;
         }
      }
      byte[] ok = new OkPacket(0, 0, 0, "").encode(bridge.status(), out.getSequenceId());
      out.write(ok, 0, ok.length);
      // Compression is switched on only after the OK has been written, so the whole handshake
      // travels uncompressed.
      out.setCompressed((bridge.capabilities & ClientBridge.COMPRESS) != 0);
      return state;
   }

   /** mysql_native_password: SHA1(pw) XOR SHA1(scramble + SHA1(SHA1(pw))); an empty password gives an empty token. */
   static byte[] scramble(String password, byte[] scramble) throws Exception {
      // No digest work for an empty password: an empty token then matches only an empty client
      // token.
      if (password.isEmpty()) return new byte[0];
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      byte[] stage1 = sha.digest(password.getBytes(StandardCharsets.UTF_8));
      byte[] stage2 = sha.digest(stage1);
      // digest() resets the instance, so this update followed by digest(stage2) hashes the
      // scramble followed by stage2.
      sha.update(scramble);
      byte[] mask = sha.digest(stage2);
      for (int i = 0; i < stage1.length; i++) stage1[i] ^= mask[i];
      return stage1;
   }

   /** The ERR a failed command gets: an unknown database is 1049, the rest 1105. */
   static ServerError toError(Exception e) {
      // The match is by message prefix; a null message falls through to 1105.
      String message = Strings.getMessage(e);
      if (message != null && message.startsWith("Unknown database")) return new ServerError(1049, "42000", message);
      return new ServerError(1105, "HY000", message);
   }
}
