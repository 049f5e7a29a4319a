package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MySQL remoting server through the MariaDB JDBC driver, created as the start creates it after the licence check. */
class MySqlServerTest {
   /**
    * One server, started once, serves every test; each test opens its own connections.
    */
   static ProtocolServer server;

   @BeforeAll
   static void start() throws Exception {
      StringBuilder data = new StringBuilder("<Invoices>");
      // Total is i*100 and SubTotal i*210.00, so SubTotals sum to 2100.00; Date is 2024-01-0i and
      // UpdatedDateUTC 2024-06-1i.
      for (int i = 1; i <= 4; i++)
         data.append("<Invoice><InvoiceID>i").append(i).append("</InvoiceID><InvoiceNumber>INV-").append(i).append("</InvoiceNumber><Total>")
               .append(i * 100).append("</Total><SubTotal>").append(i * 210).append(".00</SubTotal><Date>2024-01-0").append(i).append("T00:00:00</Date><UpdatedDateUTC>2024-06-1").append(i).append("T10:21:33</UpdatedDateUTC><Contact><ContactID>c</ContactID><Name>Marine</Name></Contact></Invoice>");
      // Every query through this connection string sees these four invoices.
      String xero = StandIn.connection(data.append("</Invoices>").toString());
      // Port 0 leaves the port to the system; getListeningPort reports it.
      ServerConfig config = MySqlRemotingServer.config(new java.util.TreeMap<>(java.util.Map.of("Port", "0", "User", "u", "Password", "pw", "ConnectionString", xero)));
      // Enables compression so useCompression=true can be tested.
      config.options.put("Compression", true);
      server = new ProtocolFactory().createServer("test", ProtocolFactory.MYSQL_PROTOCOL, config);
   }

   @AfterAll
   static void stop() throws Exception {
      server.shutdown();
   }

   static Connection connect(String db, String options) throws SQLException {
      // An empty db connects without a default database; options are appended as given and must
      // start with '&'.
      return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getListeningPort() + "/" + db + "?user=u&password=pw" + options);
   }

   static List<String> rows(java.sql.ResultSet r) throws SQLException {
      List<String> rows = new ArrayList<>();
      while (r.next()) {
         StringBuilder b = new StringBuilder();
         for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) b.append(i > 1 ? "|" : "").append(r.getString(i));
         rows.add(b.toString());
      }
      return rows;
   }

   @Test
   void startRefusesWithoutLicence() {
      CommandException e = assertThrows(CommandException.class, () -> MySqlRemotingServer.start(new String[] {"Port=0", "RTK=ANY"}));
      assertEquals("The MySQL Remoting feature is only available with a server license of the Xero Provider.", e.getMessage());
   }

   @Test
   void serverOptionsLimitIt() throws Exception {
      ServerConfig config = MySqlRemotingServer.config(new java.util.TreeMap<>(java.util.Map.of("Port", "0", "User", "u", "Password", "pw")));
      config.options.put("max_databases", 2);
      config.options.put("MaxConnections", 1);
      ProtocolServer limited = new ProtocolFactory().createServer("limited", ProtocolFactory.MYSQL_PROTOCOL, config);
      String url = "jdbc:mariadb://127.0.0.1:" + limited.getListeningPort() + "/?user=u&password=pw";
      try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
         // max_databases 2 refuses this CREATE DATABASE; MaxConnections 1 refuses a second
         // connection while this one is open, within connectTimeout.
         assertThrows(SQLException.class, () -> s.executeUpdate("CREATE DATABASE More DBURL='Tenant=Demo'"));
         assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "&connectTimeout=2000").close());
      } finally {
         limited.shutdown();
      }
      // After shutdown nothing is listening.
      assertThrows(SQLException.class, () -> DriverManager.getConnection(url).close());
   }

   @Test
   void otherProtocolsAndUnknownOptionsAreRefused() {
      // Only the MySQL protocol is accepted; an unknown option fails at creation.
      assertTrue(assertThrows(CommandException.class, () -> new ProtocolFactory().createServer("t", "TDS", new ServerConfig())).getMessage()
            .startsWith("The TDS protocol is not supported"));
      ServerConfig config = new ServerConfig();
      config.options.put("NoSuchOption", 1);
      assertThrows(CommandException.class, () -> new ProtocolFactory().createServer("t", "MYSQL", config));
   }

   @Test
   void connectUseAndSelect() throws Exception {
      try (Connection c = connect("", ""); Statement s = c.createStatement()) {
         assertTrue(c.isValid(5));
         assertEquals(List.of("Xero MySQL Remoting"), rows(s.executeQuery("select @@version_comment limit 1")));
         assertTrue(rows(s.executeQuery("SHOW DATABASES")).containsAll(List.of("INFORMATION_SCHEMA", "mysql")));
         assertEquals(List.of("GLOBAL_STATUS|SYSTEM VIEW", "GLOBAL_VARIABLES|SYSTEM VIEW"), rows(s.executeQuery(
               "SELECT TABLE_NAME, TABLE_TYPE FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME LIKE 'G%' ORDER BY TABLE_NAME")));
         s.execute("USE Xero");
         assertEquals("Xero", c.getCatalog());
         assertEquals(List.of("INV-3|300|2024-01-03", "INV-4|400|2024-01-04"),
               rows(s.executeQuery("SELECT InvoiceNumber, Total, Date FROM Invoices WHERE Total > 200 ORDER BY InvoiceNumber")));
         // One SET holds several assignments; NAMES also sets character_set_results.
         s.execute("SET wait_timeout = 100, NAMES utf8");
         assertEquals(List.of("100|utf8"), rows(s.executeQuery("SELECT @@session.wait_timeout, @@character_set_results")));
      }
   }

   @Test
   void preparedStatementWithParameters() throws Exception {
      // Server-side prepared statements over the compressed protocol.
      try (Connection c = connect("Xero", "&useServerPrepStmts=true&useCompression=true");
           PreparedStatement p = c.prepareStatement("SELECT InvoiceNumber, Total, Date FROM Invoices WHERE Total >= ? AND InvoiceNumber <> ? ORDER BY Total")) {
         p.setInt(1, 200);
         p.setString(2, "INV-3");
         assertEquals(List.of("INV-2|200|2024-01-02", "INV-4|400|2024-01-04"), rows(p.executeQuery()));
         p.setInt(1, 400);
         assertEquals(List.of("INV-4|400|2024-01-04"), rows(p.executeQuery()));
         // Byte parameters compare as text: "INV-4" excludes the one row with Total >= 400.
         p.setBinaryStream(2, new java.io.ByteArrayInputStream("INV-4".getBytes()));
         assertEquals(List.of(), rows(p.executeQuery()));
         p.setInt(1, 300);
         p.setBytes(2, "INV-3".getBytes());
         assertEquals(List.of("INV-4|400|2024-01-04"), rows(p.executeQuery()));
      }
   }

   /** An UPDATE goes through to the Xero connection, which writes it to Xero; a SELECT reads it back. */
   @Test
   void writeThroughTheClient() throws Exception {
      try (Connection c = connect("Xero", ""); Statement s = c.createStatement()) {
         assertEquals(1, s.executeUpdate("UPDATE Invoices SET Reference = 'R-1' WHERE InvoiceID = 'i1'"));
         assertEquals(List.of("INV-1|R-1"), rows(s.executeQuery("SELECT InvoiceNumber, Reference FROM Invoices WHERE InvoiceID = 'i1'")));
      }
   }

   /** A sum of amounts is DECIMAL, a java.sql.Date parameter is written as that date, a quote in a text parameter round-trips. */
   @Test
   void typedValues() throws Exception {
      try (Connection c = connect("Xero", "&useServerPrepStmts=true"); Statement s = c.createStatement()) {
         java.sql.ResultSet sum = s.executeQuery("SELECT SUM(SubTotal) AS st FROM Invoices");
         sum.next();
         // 210 + 420 + 630 + 840 = 2100.00, a DECIMAL keeping scale 2.
         assertEquals(new java.math.BigDecimal("2100.00"), sum.getObject(1));
         java.sql.ResultSet dates = s.executeQuery("SELECT MAX(Date) AS d, MIN(UpdatedDateUTC) AS u FROM Invoices WHERE InvoiceID IN ('i3', 'i4')");
         dates.next();
         // MAX(Date) over i3 and i4 is 2024-01-04, typed DATE; MIN(UpdatedDateUTC) is 2024-06-13,
         // typed TIMESTAMP.
         assertEquals(java.sql.Date.valueOf("2024-01-04"), dates.getDate(1));
         assertEquals(java.sql.Timestamp.valueOf("2024-06-13 10:21:33"), dates.getTimestamp(2));
         assertEquals(List.of(java.sql.Types.DATE, java.sql.Types.TIMESTAMP), List.of(dates.getMetaData().getColumnType(1), dates.getMetaData().getColumnType(2)));
         PreparedStatement p = c.prepareStatement("UPDATE Invoices SET ExpectedPaymentDate = ? WHERE InvoiceNumber = 'INV-2'");
         p.setDate(1, java.sql.Date.valueOf("2024-07-15"));
         assertEquals(1, p.executeUpdate());
         assertEquals(List.of("2024-07-15"), rows(s.executeQuery("SELECT ExpectedPaymentDate FROM Invoices WHERE InvoiceNumber = 'INV-2'")));
      }
      try (Connection c = connect("Xero", ""); PreparedStatement insert = c.prepareStatement("INSERT INTO Contacts (Name) VALUES (?)");
           PreparedStatement select = c.prepareStatement("SELECT Name FROM Contacts WHERE Name = ?")) {
         // The quote must round-trip through insert and lookup.
         insert.setString(1, "O'Brien Joinery");
         assertEquals(1, insert.executeUpdate());
         select.setString(1, "O'Brien Joinery");
         assertEquals(List.of("O'Brien Joinery"), rows(select.executeQuery()));
      }
   }

   /** DATABASE() and @@var in conditions; SET evaluates each assignment; the autocommit flag follows the session. */
   @Test
   void sessionValues() throws Exception {
      try (Connection c = connect("Xero", ""); Statement s = c.createStatement()) {
         // DATABASE() gives Xero here; 'x' matches no table.
         assertEquals(List.of("Invoices"), rows(s.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME IN ('Invoices', 'x')")));
         assertEquals(List.of("port"), rows(s.executeQuery("SELECT VARIABLE_NAME FROM INFORMATION_SCHEMA.GLOBAL_VARIABLES WHERE VARIABLE_VALUE = @@port")));
         s.execute("SET NAMES utf8mb4 COLLATE utf8mb4_unicode_ci, @x = 5, @y = CONCAT(@@sql_mode, ',A')");
         // The default sql_mode includes NO_BACKSLASH_ESCAPES and STRICT_TRANS_TABLES; @y is
         // evaluated when SET runs.
         assertEquals(List.of("utf8mb4|5|NO_BACKSLASH_ESCAPES,STRICT_TRANS_TABLES,A"), rows(s.executeQuery("SELECT @@character_set_client, @x, @y")));
         c.setAutoCommit(false);
         assertFalse(c.getAutoCommit());
         c.setAutoCommit(true);
         assertTrue(c.getAutoCommit());
      }
   }

   @Test
   void showWithWhereFullAndQualifiedTable() throws Exception {
      try (Connection c = connect("Xero", ""); Statement s = c.createStatement()) {
         assertEquals(List.of("Invoices"), rows(s.executeQuery("SHOW TABLES WHERE Tables_in_Xero = 'Invoices'")));
         assertEquals(List.of("Invoices|BASE TABLE", "InvoicesItems|VIEW"), rows(s.executeQuery("SHOW FULL TABLES LIKE 'Invoices%'")));
         // Qualified and unqualified names must list the same columns.
         assertEquals(rows(s.executeQuery("SHOW COLUMNS FROM Invoices")), rows(s.executeQuery("SHOW COLUMNS FROM Xero.Invoices")));
      }
   }

   @Test
   void createDatabaseAndShowItsDefinition() throws Exception {
      try (Connection c = connect("", ""); Statement s = c.createStatement()) {
         assertEquals(1, s.executeUpdate("CREATE DATABASE Books DBURL='Tenant=Demo'"));
         // Names ignore case: "books" repeats "Books" (error 1007), and SHOW CREATE finds it under
         // either case.
         assertEquals(1007, assertThrows(SQLException.class, () -> s.executeUpdate("CREATE DATABASE books")).getErrorCode());
         assertEquals(List.of("Books|CREATE DATABASE Books DBURL = 'Tenant=Demo'"), rows(s.executeQuery("SHOW CREATE DATABASE books")));
      }
   }

   /** COM_FIELD_LIST, a command without a handler, COM_SET_OPTION and COM_RESET_CONNECTION, on a client of its own (JDBC sends none of them). */
   @Test
   void fieldListAndUnknownCommand() throws Exception {
      try (java.net.Socket socket = new java.net.Socket("127.0.0.1", server.getListeningPort())) {
         PacketStream stream = new PacketStream(socket.getInputStream(), socket.getOutputStream());
         // Handshake: version byte, server version, connection id, 8 scramble bytes, 19 bytes of
         // flags, charset, status and reserved space, then 12 more scramble bytes.
         PacketReader hello = new PacketReader(stream.readPacket());
         hello.readByte();
         hello.readNulString();
         hello.readInt();
         byte[] salt = hello.readBytes(8);
         hello.readBytes(19);
         salt = java.util.Arrays.copyOf(salt, 20);
         System.arraycopy(hello.readBytes(12), 0, salt, 8, 12);
         byte[] token = ConnectionHandler.scramble("pw", salt);
         // Handshake response with sequence id 1, answering the server's packet 0: capabilities, a
         // 16 MiB (1 << 24) packet limit, charset, 23 zero bytes, user, length-prefixed token,
         // database.
         send(stream, new PacketBuffer(1).int4(ClientBridge.PROTOCOL_41 | ClientBridge.SECURE_CONNECTION | ClientBridge.CONNECT_WITH_DB).int4(1 << 24)
               .int1(45).bytes(new byte[23]).nulString("u").int1(token.length).bytes(token).nulString("Xero"));
         assertEquals(0, stream.readPacket()[0]);
         // COM_FIELD_LIST (4): NUL-ended table name, then a wildcard; commands start at sequence
         // id 0. Column definitions follow until an EOF packet (0xFE).
         send(stream, new PacketBuffer(0).int1(4).string("Invoices").int1(0).string("Tot%"));
         List<String> names = new ArrayList<>();
         for (byte[] p; (p = stream.readPacket())[0] != (byte) 0xFE; ) {
            PacketReader column = new PacketReader(p);
            // Skips catalog, schema, table and original table; the fifth field is the column name.
            for (int i = 0; i < 4; i++) column.readLenBytes();
            names.add(column.readLenString(java.nio.charset.StandardCharsets.UTF_8));
         }
         assertTrue(names.containsAll(List.of("InvoiceNumber", "Total")));
         // COM_STMT_PREPARE (22); the reply holds the statement id, column count and parameter
         // count.
         send(stream, new PacketBuffer(0).int1(22).string("SELECT InvoiceNumber FROM Invoices WHERE Total > ?"));
         PacketReader prepared = new PacketReader(stream.readPacket());
         assertEquals(0, prepared.readByte());
         int id = prepared.readInt();
         prepared.readShort();
         assertEquals(1, prepared.readShort());
         // The two packets after the reply are read and dropped.
         stream.readPacket();
         stream.readPacket();
         for (int rows = 2; rows > 0; rows--) {
            // the first COM_STMT_EXECUTE binds the parameter's type, the second binds none and keeps it
            PacketBuffer execute = new PacketBuffer(0).int1(23).int4(id).int1(0).int4(1).int1(0).int1(rows - 1);
            // The bound value is 250, then 350: Totals above 250 give 2 rows, above 350 one; each
            // result is column count, one definition, EOF, rows, EOF, so 3 + rows packets after
            // the first.
            send(stream, (rows == 2 ? execute.int2(ColumnDefinition.LONGLONG) : execute).int8(450 - rows * 100));
            assertEquals(1, stream.readPacket()[0]);
            int packets = 0;
            for (int eof = 0; eof < 2; packets++) if (stream.readPacket()[0] == (byte) 0xFE) eof++;
            assertEquals(3 + rows, packets);
         }
         // COM_STMT_RESET (26) is answered with OK; COM_STMT_CLOSE (25) gets no reply, so
         // resetting the closed id gives an error.
         send(stream, new PacketBuffer(0).int1(26).int4(id));
         assertEquals(0, stream.readPacket()[0]);
         send(stream, new PacketBuffer(0).int1(25).int4(id));
         send(stream, new PacketBuffer(0).int1(26).int4(id));
         assertEquals((byte) 0xFF, stream.readPacket()[0]);
         // A command with no handler is answered with error 1047.
         send(stream, new PacketBuffer(0).int1(29));
         PacketReader error = new PacketReader(stream.readPacket());
         assertEquals(0xFF, error.readByte());
         assertEquals(1047, error.readShort());
         // COM_SET_OPTION (27) is answered with an EOF packet.
         send(stream, new PacketBuffer(0).int1(27).int2(0));
         assertEquals((byte) 0xFE, stream.readPacket()[0]);
         send(stream, new PacketBuffer(0).int1(3).string("SET autocommit = 0"));
         // With one-byte affected-rows and insert-id fields, OK bytes 3 and 4 are the status
         // flags; autocommit is off.
         assertEquals(OkPacket.NO_BACKSLASH_ESCAPES, new PacketReader(java.util.Arrays.copyOfRange(stream.readPacket(), 3, 5)).readShort());
         // COM_RESET_CONNECTION (31) turns autocommit back on.
         send(stream, new PacketBuffer(0).int1(31));
         assertEquals(OkPacket.NO_BACKSLASH_ESCAPES | OkPacket.AUTOCOMMIT, new PacketReader(java.util.Arrays.copyOfRange(stream.readPacket(), 3, 5)).readShort());
      }
   }

   static void send(PacketStream stream, PacketBuffer packet) {
      byte[] data = packet.end().toBytes();
      stream.write(data, 0, data.length);
   }

   @Test
   void errors() throws Exception {
      try (Connection c = connect("", ""); Statement s = c.createStatement()) {
         // 1049 for an unknown database, in USE, a qualified table name or the connect URL.
         assertEquals(1049, assertThrows(SQLException.class, () -> s.execute("USE nosuch")).getErrorCode());
         assertEquals(1049, assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM nosuch.T")).getErrorCode());
         assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM INFORMATION_SCHEMA.NOSUCH"));
         SQLException readOnly = assertThrows(SQLException.class, () -> s.executeUpdate("DELETE FROM INFORMATION_SCHEMA.SCHEMATA"));
         // INFORMATION_SCHEMA is read-only: a DELETE gives 1044.
         assertEquals(1044, readOnly.getErrorCode());
         assertTrue(readOnly.getMessage().contains("Access denied for user 'u'"));
      }
      assertEquals(1049, assertThrows(SQLException.class, () -> connect("nosuch", "").close()).getErrorCode());
      SQLException denied = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getListeningPort() + "/?user=u&password=bad"));
      // A wrong password gives 1045.
      assertEquals(1045, denied.getErrorCode());
   }
}
