package BeldeRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Query traces asked for by the logging settings (LogModules=Trace): JSON in memory, XML appended to an .xml Logfile; the
 * query translator (DelegatingListener).
 */
class TracersTest {
   static String connection;

   @BeforeAll
   static void start() throws Exception {
      connection = StandIn.connection("<Accounts><Account><AccountID>a1</AccountID><Code>200</Code><Name>Sales</Name><Type>REVENUE</Type></Account>"
            + "<Account><AccountID>a2</AccountID><Code>429</Code><Name>General &amp; Other</Name><Type>EXPENSE</Type></Account></Accounts>"
            + "<Contacts><Contact><ContactID>c1</ContactID><Name>Acme</Name><HistoryRecords><HistoryRecord><Changes>Created</Changes></HistoryRecord></HistoryRecords></Contact>"
            + "<Contact><ContactID>c2</ContactID><Name>Bolt</Name></Contact></Contacts>");
   }

   static QueryResult run(XeroConnection c, String sql, Object... params) throws Exception {
      ParameterList list = new ParameterList();
      for (Object p : params) list.add(new Parameter(null, p));
      return c.getQueryEngine().prepare(c, QueryPlanner.REWRITE, sql).execute(list);
   }

   @Test
   void jsonTraceOfAQuery() throws Exception {
      XeroConnection c = new XeroConnection(connection + ";LogModules='Info; Trace';Verbosity=4");
      QueryResult r = run(c, "SELECT Name FROM Accounts WHERE Type = ? AND Code LIKE '4%'", "EXPENSE");
      assertTrue(r.next());
      String trace = c.getTracer().getTrace();
      assertTrue(trace.startsWith("{\"trace\":{\"op\":[{\"id\":\"1\",\"desc\":\"Executing statement\",\"phase\":\"query execution\",\"query\":\"SELECT Accounts.Name FROM Accounts "
            + "WHERE (Accounts.Type = ? AND Accounts.Code LIKE '4%')\",\"Parameters\":[{\"Name\":null,\"Value\":\"EXPENSE\"}],\"op\":[{\"id\":\"2\",\"desc\":\"Pushing query to data source\","
            + "\"phase\":\"query execution\",\"impact\":\"HIGH\",\"query\":\"SELECT * FROM Accounts WHERE (Accounts.Type = ? AND Accounts.Code LIKE '4%')\",\"execution_time\":"), trace);
      assertTrue(trace.contains("\"ResultSet\":{\"Schema\":[{\"TableName\":\"Accounts\",\"TableAlias\":\"Accounts\",\"ColumnName\":\"Name\",\"ColumnAlias\":\"Name\"}]}"), trace);
      assertEquals(trace, c.getTracer().getTrace());
      assertNull(new XeroConnection(connection + ";LogModules=Info;Logfile=t.xml").getTracer());
   }

   @Test
   void xmlTraceAppendedToTheLogfile() throws Exception {
      Path log = Files.createTempDirectory("trace").resolve("log/trace.xml");
      XeroConnection c = new XeroConnection(connection + ";LogModules=Trace;Logfile=" + log);
      run(c, "SELECT Name FROM Accounts WHERE Code = '200'");
      String first = c.getTracer().getTrace();
      assertEquals("<trace><op id=\"1\" desc=\"Executing statement\" phase=\"query execution\"><query>SELECT Accounts.Name FROM Accounts WHERE Accounts.Code = '200'</query>"
            + "<op id=\"2\" desc=\"Pushing query to data source\" phase=\"query execution\"><query>SELECT * FROM Accounts WHERE Accounts.Code = '200'</query></op>"
            + "<ResultSet><Schema><Column><TableName>Accounts</TableName><TableAlias>Accounts</TableAlias><ColumnName>Name</ColumnName>"
            + "<ColumnAlias>Name</ColumnAlias></Column></Schema></ResultSet></op></trace>", first);
      // getTraceOutput closes the root: the next statement starts a new one
      run(c, "SELECT Code FROM Accounts");
      assertThrows(CommandException.class, () -> run(c, "SELECT Name FROM NoSuchTable"));
      String all = c.getTracer().getTrace();
      assertTrue(all.startsWith(first + "<trace><op id=\"3\" desc=\"Executing statement\""), all);
      // the rewrite steps' warnings, then the pushed query's error
      assertTrue(all.contains("</op><op id=\"5\" desc=\"Executing statement\" phase=\"query execution\"><query>SELECT Name FROM NoSuchTable</query>"
            + "<warning>The table NoSuchTable does not exist in the ACCOUNTING schema.</warning>"), all);
      assertTrue(all.contains("<op id=\"6\" desc=\"Pushing query to data source\" phase=\"query execution\"><query>SELECT * FROM NoSuchTable</query>"
            + "<exception type=\"BeldeRen.CommandException: The table NoSuchTable does not exist in the ACCOUNTING schema.\">"), all);
      assertEquals(all, Files.readString(log));
   }

   @Test
   void aLogfileWithoutLogModulesGetsTheTrace() throws Exception {
      Path log = Files.createTempDirectory("trace").resolve("run.xml");
      XeroConnection c = new XeroConnection(connection + ";Logfile=" + log);
      run(c, "SELECT Name FROM Accounts WHERE Code = '200'");
      c.close();
      assertTrue(Files.readString(log).startsWith("<trace><op id=\"1\" desc=\"Executing statement\" phase=\"query execution\"><query>SELECT Accounts.Name"), Files.readString(log));
      assertNull(new XeroConnection(connection).getTracer());
   }

   @Test
   void slicesAndWhatTheSourceDoesNotTakeInTheLogfile() throws Exception {
      Path log = Files.createTempDirectory("trace").resolve("trace.xml");
      XeroConnection c = new XeroConnection(connection + ";LogModules=Trace;Logfile=" + log);
      run(c, "SELECT Name FROM Accounts WHERE Type IN ('EXPENSE', 'X') ORDER BY LOWER(Name)");
      run(c, "SELECT Changes FROM HistoryContacts");
      c.close();
      String xml = Files.readString(log);
      // the condition and the ORDER BY the handler leaves to the engine, by clause
      assertTrue(xml.contains("<query>SELECT * FROM Accounts</query><Query_Evaluation_Result><Pushing_Level>Where</Pushing_Level><Unsupported_Elements><element>"
            + "<SQL>Accounts.Type IN ('EXPENSE', 'X')</SQL></element></Unsupported_Elements></Query_Evaluation_Result><Query_Evaluation_Result><Pushing_Level>OrderBy"
            + "</Pushing_Level><Unsupported_Elements><element><SQL>LOWER(Name)</SQL></element></Unsupported_Elements></Query_Evaluation_Result></op>"), xml);
      // the sliced view: its parent query, then one slice per parent value; the statement keeps its result schema
      assertTrue(xml.endsWith("<op id=\"4\" desc=\"Pushing query to data source\" phase=\"query execution\"><query>SELECT * FROM HistoryContacts</query>"
            + "<op id=\"5\" desc=\"Slicing a bunch of queries synchronously\" phase=\"query execution\"><op id=\"6\" desc=\"Executing statement\" phase=\"query execution\">"
            + "<query>SELECT Contacts.ContactId FROM Contacts</query><op id=\"7\" desc=\"Pushing query to data source\" phase=\"query execution\"><query>SELECT * FROM Contacts"
            + "</query></op></op><op id=\"8\" desc=\"Slice execution\" phase=\"query execution\" slice=\"1\"><query>SELECT * FROM HistoryContacts WHERE ContactId = 'c1'"
            + "</query></op><op id=\"9\" desc=\"Slice execution\" phase=\"query execution\" slice=\"2\"><query>SELECT * FROM HistoryContacts WHERE ContactId = 'c2'"
            + "</query></op></op></op><ResultSet><Schema><Column><TableName>HistoryContacts</TableName><TableAlias>HistoryContacts</TableAlias><ColumnName>Changes</ColumnName>"
            + "<ColumnAlias>Changes</ColumnAlias></Column></Schema></ResultSet></op></trace>"), xml);
   }

   @Test
   void translatorWritesTheQueryAndTellsWhatItHolds() {
      List<String> events = new ArrayList<>();
      QueryCallback callback = (QueryCallback) Proxy.newProxyInstance(QueryCallback.class.getClassLoader(), new Class<?>[] {QueryCallback.class},
            (proxy, m, args) -> events.add(m.getName() + (args == null ? "" : Arrays.toString(args))));
      DelegatingListener translator = new DelegatingListener(callback);
      assertEquals("SELECT a.Name FROM Xero.Accounts AS a WHERE a.Code IN (SELECT Code FROM Codes)",
            translator.translate("select a.Name from Xero.Accounts a where a.Code in (select Code from Codes)"));
      assertEquals(Arrays.asList("onTable[Accounts]", "onTableReference[SELECT, Xero, 0, Accounts]", "onQueryFragment[SELECT, a.Code IN (SELECT Code FROM Codes)]",
            "onColumnReference[SELECT, Name, a, a.Name]", "onColumnReference[SELECT, Code, a, a.Code]", "onTable[Codes]", "onTableReference[SELECT, null, 1, Codes]",
            "onColumnReference[SELECT, Code, null, Code]", "onComplete"), events);
      events.clear();
      // not validating: a query the parser refuses comes back as it was, with the parser's message
      assertEquals("select from", translator.translate("select from"));
      assertEquals(1, events.size());
      assertTrue(events.get(0).startsWith("onMessage[1, "), events.get(0));
   }
}
