package BeldeRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** SQL on the Accounting tables through the example's path (XeroQuery): rows computed from the stand-in's records. */
class XeroQueryTest {
   static String connection;
   @RegisterExtension
   final StandIn.Requests requests = new StandIn.Requests();

   @BeforeAll
   static void start() throws Exception {
      StringBuilder data = new StringBuilder("<Accounts>"
            + "<Account><AccountID>a1</AccountID><Code>200</Code><Name>Sales</Name><Type>REVENUE</Type></Account>"
            + "<Account><AccountID>a2</AccountID><Code>400</Code><Name>Advertising</Name><Type>EXPENSE</Type></Account>"
            + "<Account><AccountID>a3</AccountID><Code>429</Code><Name>General Expenses</Name><Type>EXPENSE</Type></Account></Accounts>"
            + "<BankTransfers><BankTransfer><BankTransferID>b1</BankTransferID><CreatedDateUTC>2024-01-01T09:00:00</CreatedDateUTC><UpdatedDateUTC>2024-03-05T09:00:00</UpdatedDateUTC></BankTransfer>"
            + "<BankTransfer><BankTransferID>b2</BankTransferID><CreatedDateUTC>2024-03-01T09:00:00</CreatedDateUTC></BankTransfer></BankTransfers><Invoices>");
      for (int i = 1; i <= 5; i++) {
         data.append("<Invoice><InvoiceID>i").append(i).append("</InvoiceID><InvoiceNumber>INV-").append(i).append("</InvoiceNumber><Total>")
               .append(i * 100).append("</Total><Date>2024-02-0").append(i).append("T00:00:00</Date><Status>").append(i % 2 == 1 ? "PAID" : "DRAFT").append("</Status><Contact><ContactID>c</ContactID><Name>Marine</Name></Contact></Invoice>");
      }
      connection = StandIn.connection(data.append("</Invoices>").toString());
   }

   static String run(String settings, String sql) throws Exception {
      PrintStream out = System.out;
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
      try {
         XeroQuery.main(new String[] {connection + settings, sql});
      } finally {
         System.setOut(out);
      }
      return buffer.toString(StandardCharsets.UTF_8).replace("\r", "");
   }

   @Test
   void selectWithFiltersForTheApiAndTheEngine() throws Exception {
      assertEquals("Name\tCode\nGeneral Expenses\t429\n", run("", "SELECT Name, Code FROM Accounts WHERE Type = 'EXPENSE' AND Code LIKE '4_9'"));
      assertEquals(1, requests.size());
      assertTrue(requests.get(0).contains("where=%28Type%3D%3D%22EXPENSE%22%29"), requests.get(0));
   }

   @Test
   void onlyOptimizedFiltersAndOrdersReachTheApiWhenAsked() throws Exception {
      String sql = "SELECT InvoiceNumber, Total FROM Invoices WHERE Status = 'PAID' AND Total >= 300 ORDER BY InvoiceNumber DESC";
      assertEquals("InvoiceNumber\tTotal\nINV-5\t500\nINV-3\t300\n", run(";UseOptimizedFiltersOnly=true", sql));
      assertEquals("InvoiceNumber\tTotal\nINV-5\t500\nINV-3\t300\n", run("", sql));
      assertEquals("Name\nAdvertising\nGeneral Expenses\n", run("", "SELECT Name FROM Accounts WHERE Type = 'EXPENSE' ORDER BY Name"));
      assertEquals("Name\nAdvertising\nGeneral Expenses\n", run(";UseOptimizedFiltersOnly=true", "SELECT Name FROM Accounts WHERE Type = 'EXPENSE' ORDER BY Name"));
      assertTrue(requests.get(0).contains("Invoices?order=InvoiceNumber%20DESC&page=1&includeArchived=false&Statuses=PAID "), "only Status is optimized: " + requests);
      assertTrue(requests.get(1).contains("%28Total%3E%3D300%29%29&order=InvoiceNumber%20DESC"), requests.get(1));
      assertTrue(requests.get(2).contains("Accounts?where=%28Type%3D%3D%22EXPENSE%22%29&order=Name&"), requests.get(2));
      assertTrue(requests.get(3).contains("Accounts?where=%28Type%3D%3D%22EXPENSE%22%29&includeArchived"), "the handler leaves Accounts alone: " + requests.get(3));
   }

   @Test
   void conditionsXeroCannotTakeAndOrdersByAliasStayWithTheEngine() throws Exception {
      assertEquals("n\nGeneral Expenses\nAdvertising\n", run("", "SELECT Name AS n FROM Accounts WHERE Type IN ('EXPENSE', 'X') AND Code <> '200' ORDER BY n DESC"));
      assertTrue(requests.get(0).contains("Accounts?where=%28%28Code%21%3Dnull%29%20AND%20%28Code%21%3D%22200%22%29%29&includeArchived"), requests.get(0));
      assertEquals("InvoiceNumber\nINV-5\n", run("", "SELECT InvoiceNumber FROM Invoices WHERE ContactId >= 'c' AND Total >= 500"));
      assertTrue(requests.get(1).contains("Invoices?where=%28%28Total%21%3Dnull%29%20AND%20%28Total%3E%3D500%29%29&"), "no guid range: " + requests.get(1));
   }

   @Test
   void eachTableOfAJoinIsJudgedOnItsOwn() throws Exception {
      assertEquals("Name\tInvoiceNumber\nSales\tINV-5\n", run("", "SELECT a.Name, i.InvoiceNumber FROM Accounts a, Invoices i WHERE a.Code = '200' AND i.Total >= 500"));
      assertTrue(requests.get(1).contains("Invoices?where=%28%28Total%21%3Dnull%29%20AND%20%28Total%3E%3D500%29%29&"), requests.get(1));
   }

   @Test
   void pagesFollowRowsNext() throws Exception {
      assertEquals("InvoiceNumber\tContactName\nINV-1\tMarine\nINV-2\tMarine\nINV-3\tMarine\nINV-4\tMarine\nINV-5\tMarine\n",
            run(";Pagesize=2", "SELECT InvoiceNumber, ContactName FROM Invoices"));
      assertEquals(3, requests.size());
      assertTrue(requests.get(2).contains("page=3&pageSize=2"), requests.get(2));
   }

   @Test
   void schemasInTheLocationFolderAreRead() throws Exception {
      java.nio.file.Path location = java.nio.file.Files.createTempDirectory("schemas");
      java.nio.file.Files.createDirectories(location.resolve("ACCOUNTING"));
      java.nio.file.Files.writeString(location.resolve("ACCOUNTING/AccountCodes.rsd"), "<api:script xmlns:api='a' xmlns:xs='x' xmlns:other='o'>"
            + "<api:info title='AccountCodes'><attr name='AccountId' key='true' other:xeroId='true' other:xPath='AccountID'/><attr name='Code' other:xPath='Code'/></api:info>"
            + "<api:set attr='Resource' value='Accounts'/><api:set attr='RepeatElement' value='/Response/Accounts/Account'/>"
            + "<api:script method='GET'><api:call op='xeroadoRequest'><api:push/></api:call></api:script></api:script>");
      assertEquals("Code\n200\n400\n429\n", run(";Location=" + location, "SELECT Code FROM AccountCodes ORDER BY Code"));
   }

   @Test
   void eachRunLeavesACompleteXmlTraceInTheLogfile() throws Exception {
      java.nio.file.Path log = java.nio.file.Files.createTempDirectory("trace").resolve("trace.xml");
      run(";LogModules=Trace;Logfile=" + log, "SELECT Name FROM Accounts WHERE Code = '200'");
      String first = java.nio.file.Files.readString(log);
      assertTrue(first.startsWith("<trace><op id=\"1\" desc=\"Executing statement\"") && first.endsWith("</ResultSet></op></trace>"), first);
      run(";LogModules=Trace;Logfile=" + log, "SELECT Name FROM Accounts WHERE Code = '200'");
      assertEquals(first + first, java.nio.file.Files.readString(log));
   }

   @Test
   void datesCompareAsDatesAndPrintInIsoForm() throws Exception {
      assertEquals("InvoiceNumber\tDate\nINV-2\t2024-02-02\nINV-3\t2024-02-03\n",
            run("", "SELECT InvoiceNumber, Date FROM Invoices WHERE Date BETWEEN '2024-02-02' AND '2024-02-03'"));
   }

   @Test
   void notLikeAndLikeOnNumbersAndDatesStayWithTheEngine() throws Exception {
      assertEquals("Name\nSales\nAdvertising\n", run("", "SELECT Name FROM Accounts WHERE Name NOT LIKE 'Gen%'"));
      assertTrue(requests.get(0).contains("Accounts?includeArchived"), requests.get(0));
      assertEquals("InvoiceNumber\nINV-3\n", run("", "SELECT InvoiceNumber FROM Invoices WHERE Total LIKE '3%'"));
      assertEquals("InvoiceNumber\nINV-4\n", run("", "SELECT InvoiceNumber FROM Invoices WHERE Date LIKE '2024-02-04%'"));
      assertEquals("Name\nGeneral Expenses\n", run("", "SELECT Name FROM Accounts WHERE Name LIKE 'Gen%'"));
      assertTrue(requests.get(3).contains("Name.startsWith"), requests.get(3));
   }

   @Test
   void isNullOnColumnsOfEachTypeStaysWithTheEngine() throws Exception {
      assertEquals("InvoiceNumber\nINV-4\nINV-5\n", run("", "SELECT InvoiceNumber FROM Invoices WHERE Total > 350 AND CurrencyRate IS NULL AND ExpectedPaymentDate IS NULL"));
      assertEquals("Code\n200\n400\n429\n", run("", "SELECT Code FROM Accounts WHERE EnablePaymentsToAccount IS NULL"));
      assertEquals("Code\n", run("", "SELECT Code FROM Accounts WHERE EnablePaymentsToAccount IS NOT NULL"));
   }

   @Test
   void aConditionXeroCannotTakeKeepsTheRequestIncomplete() throws Exception {
      assertEquals("InvoiceNumber\nINV-2\nINV-4\nINV-5\n", run("", "SELECT InvoiceNumber FROM Invoices WHERE Status = 'DRAFT' OR UPPER(InvoiceNumber) = 'INV-5'"));
      assertEquals("InvoiceNumber\nINV-3\n", run("", "SELECT InvoiceNumber FROM Invoices WHERE Total > 0 AND UPPER(InvoiceNumber) = 'INV-3' LIMIT 1"));
      assertEquals("BankTransferId\nb2\n", run(";UseOptimizedFiltersOnly=true", "SELECT BankTransferId FROM BankTransfers WHERE CreatedDateUTC > '2024-02-01' LIMIT 1"));
      assertTrue(requests.get(0).contains("Invoices?page=1"), "the OR does not narrow the request: " + requests.get(0));
   }

   @Test
   void limitStopsThePaging() throws Exception {
      assertEquals("InvoiceNumber\tTotal\nINV-2\t200\nINV-3\t300\n", run(";Pagesize=2", "SELECT InvoiceNumber, Total FROM Invoices WHERE Total >= 200 LIMIT 2"));
      assertEquals(1, requests.size());
   }
}
