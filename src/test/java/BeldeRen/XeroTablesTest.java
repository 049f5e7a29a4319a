package BeldeRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/** SELECTs on the tables of the five schemas through the connection, against the stand-in's records: JSON APIs, Payroll AU, sliced views, Journals, list parameters. */
class XeroTablesTest {
   static String server;
   @RegisterExtension
   final StandIn.Requests requests = new StandIn.Requests();

   @BeforeAll
   static void start() throws Exception {
      server = StandIn.connection("<Contacts><Contact><ContactID>c1</ContactID><Name>Marine</Name><ContactStatus>ACTIVE</ContactStatus></Contact>"
            + "<Contact><ContactID>c2</ContactID><Name>Old</Name><ContactStatus>ARCHIVED</ContactStatus></Contact></Contacts>"
            + "<Journals><Journal><JournalID>j1</JournalID><JournalNumber>1</JournalNumber><CreatedDateUTC>2024-02-01T09:00:00</CreatedDateUTC><SourceType>ACCREC</SourceType></Journal>"
            + "<Journal><JournalID>j2</JournalID><JournalNumber>2</JournalNumber><CreatedDateUTC>2024-02-10T09:00:00</CreatedDateUTC><SourceType>ACCRECPAYMENT</SourceType></Journal>"
            + "<Journal><JournalID>j3</JournalID><JournalNumber>3</JournalNumber></Journal><Journal><JournalID>j4</JournalID><JournalNumber>4</JournalNumber></Journal></Journals>"
            + "<Invoices><Invoice><InvoiceID>i1</InvoiceID><Status>PAID</Status><Contact><ContactID>c1</ContactID></Contact>"
            + "<LineItems><LineItem><Quantity>2.0000</Quantity><LineAmount>200.00</LineAmount></LineItem><LineItem><Quantity>10.0000</Quantity><LineAmount>100.00</LineAmount></LineItem></LineItems><HistoryRecords><HistoryRecord><Changes>Created</Changes><User>Sam</User></HistoryRecord></HistoryRecords></Invoice>"
            + "<Invoice><InvoiceID>i2</InvoiceID><Status>PAID</Status><Contact><ContactID>c2</ContactID></Contact>"
            + "<HistoryRecords><HistoryRecord><Changes>Paid</Changes><User>Kim</User></HistoryRecord></HistoryRecords></Invoice></Invoices>"
            + "<Budgets><Budget><BudgetID>b1</BudgetID><BudgetLines><BudgetLine><AccountCode>200</AccountCode><BudgetBalances><BudgetBalance><Period>2024-01</Period><Amount>5</Amount></BudgetBalance>"
            + "<BudgetBalance><Period>2024-02</Period><Amount>6</Amount></BudgetBalance></BudgetBalances></BudgetLine></BudgetLines></Budget></Budgets>"
            + "<PurchaseOrders><PurchaseOrder><PurchaseOrderID>o1</PurchaseOrderID><PurchaseOrderNumber>PO-1</PurchaseOrderNumber><Date>2024-02-10</Date></PurchaseOrder>"
            + "<PurchaseOrder><PurchaseOrderID>o2</PurchaseOrderID><PurchaseOrderNumber>PO-2</PurchaseOrderNumber><Date>2024-03-05</Date></PurchaseOrder></PurchaseOrders>"
            + "<Files api='files.xro/1.0' shape='Items' id='Id'><File><Name>a.png</Name><Size>20</Size><User><FullName>Sam Demo</FullName></User><Id>f1</Id></File>"
            + "<File><Name>b.pdf</Name><Size>30</Size><User><FullName>Kim Lee</FullName></User><Id>f2</Id></File></Files>"
            + "<Associations api='files.xro/1.0' shape='array' parent='FileId' id='ObjectId'><Association><FileId>f1</FileId><ObjectId>i1</ObjectId></Association>"
            + "<Association><FileId>f2</FileId><ObjectId>i2</ObjectId></Association></Associations>"
            + "<Assets api='assets.xro/1.0' shape='items' id='assetId'><Asset><assetId>a1</assetId><assetNumber>FA-1</assetNumber><assetStatus>Registered</assetStatus>"
            + "<bookDepreciationSetting><depreciationRate>20</depreciationRate></bookDepreciationSetting></Asset>"
            + "<Asset><assetId>a2</assetId><assetNumber>FA-2</assetNumber><assetStatus>Disposed</assetStatus></Asset></Assets>"
            + "<Projects api='projects.xro/2.0' shape='items' id='projectId'><Project><projectId>p1</projectId><name>Fit-out</name></Project>"
            + "<Project><projectId>p2</projectId><name>Course</name></Project></Projects>"
            + "<Tasks resource='tasks' api='projects.xro/2.0' shape='items' parent='projectId' id='taskId'><Task><taskId>t1</taskId><projectId>p1</projectId><name>Design</name></Task>"
            + "<Task><taskId>t2</taskId><projectId>p2</projectId><name>Writing</name></Task><Task><taskId>t3</taskId><projectId>p2</projectId><name>Review</name></Task></Tasks>"
            + "<PayRuns api='payroll.xro/1.0'><PayRun><PayRunID>r1</PayRunID><Payslips><Payslip><PayslipID>s1</PayslipID></Payslip><Payslip><PayslipID>s2</PayslipID></Payslip></Payslips></PayRun></PayRuns>"
            + "<Payslip api='payroll.xro/1.0'><Payslip><PayslipID>s1</PayslipID><DeductionLines><DeductionLine><Amount>50.00</Amount></DeductionLine></DeductionLines><TaxLines><TaxLine><TaxTypeName>PAYG</TaxTypeName><Amount>412.00</Amount></TaxLine></TaxLines></Payslip>"
            + "<Payslip><PayslipID>s2</PayslipID><TaxLines><TaxLine><TaxTypeName>PAYG</TaxTypeName><Amount>98.50</Amount></TaxLine></TaxLines></Payslip></Payslip>");
   }

   static String run(String schema, String sql) throws Exception {
      XeroConnection connection = new XeroConnection(server + ";Schema=" + schema);
      QueryResult r = connection.getQueryEngine().prepare(connection, QueryPlanner.REWRITE, sql).execute(null);
      StringBuilder sb = new StringBuilder();
      while (r.next()) {
         for (int i = 0; i < r.getColumnCount(); i++) {
            sb.append(i > 0 ? "\t" : "").append(r.getValue(i));
         }
         sb.append('\n');
      }
      return sb.toString();
   }

   @Test
   void filesAreReadFromJson() throws Exception {
      assertEquals("f1\ta.png\t20\tSam Demo\nf2\tb.pdf\t30\tKim Lee\n", run("FILES", "SELECT FileId, Name, Size, UserFullName FROM Files"));
      assertTrue(requests.get(0).contains("/files.xro/1.0/Files?page=1"), requests.get(0));
   }

   @Test
   void associationsOfAnObjectAreReadInOneRequest() throws Exception {
      assertEquals("f1\ti1\n", run("FILES", "SELECT FileId, ObjectId FROM Associations WHERE ObjectId = 'i1'"));
      assertEquals(1, requests.size());
      assertTrue(requests.get(0).contains("/files.xro/1.0/Associations/i1"), requests.get(0));
   }

   @Test
   void assetsWithoutAStatusAreReadOncePerStatus() throws Exception {
      assertEquals("FA-1\tRegistered\t20\nFA-2\tDisposed\tnull\n", run("ASSETS", "SELECT AssetNumber, AssetStatus, DepreciationRate FROM Assets"));
      assertEquals(3, requests.size());
      assertTrue(requests.get(1).contains("status=DRAFT"), requests.get(1));
      requests.clear();
      assertEquals("FA-2\n", run("ASSETS", "SELECT AssetNumber FROM Assets WHERE AssetStatus = 'Disposed'"));
      assertEquals(1, requests.size());
   }

   @Test
   void expandedDetailsReadEachAssetByItsId() throws Exception {
      assertEquals("FA-1\t20\nFA-2\tnull\n", run("ASSETS;AutoExpandDetails=true", "SELECT AssetNumber, DepreciationRate FROM Assets"));
      assertEquals(5, requests.size());
      assertTrue(requests.get(4).contains("/assets.xro/1.0/Assets/a2"), requests.get(4));
   }

   @Test
   void projectTasksCarryCompositeIds() throws Exception {
      assertEquals("p1/t1\tDesign\np2/t2\tWriting\np2/t3\tReview\n", run("PROJECTS", "SELECT Id, Name FROM Tasks"));
      requests.clear();
      assertEquals("Review\n", run("PROJECTS", "SELECT Name FROM Tasks WHERE ProjectId = 'p2' AND TaskId = 't3'"));
      assertTrue(requests.get(0).contains("/projects.xro/2.0/projects/p2/tasks/t3"), requests.get(0));
   }

   @Test
   void payslipLinesAreSlicedOverThePayslipsOfThePayRuns() throws Exception {
      assertEquals("s1\tPAYG\t412.00\ns2\tPAYG\t98.50\n", run("PAYROLLAUS", "SELECT PayslipID, TaxTypeName, Amount FROM PaySlipTaxes"));
      assertTrue(requests.get(requests.size() - 1).contains("/payroll.xro/1.0/PaySlip/s2"), requests.get(requests.size() - 1));
      assertEquals("s2\t98.50\n", run("PAYROLLAUS", "SELECT PayslipID, Amount FROM PaySlipTaxes WHERE PayslipID = 's2'"));
   }

   @Test
   void eachSliceCarriesItsValueWhateverElseTheWhereSaysOfTheSliceColumn() throws Exception {
      assertEquals("i2\tPaid\n", run("ACCOUNTING", "SELECT InvoiceId, Changes FROM HistoryInvoices WHERE InvoiceId <> 'i1'"));
      assertEquals("i2\tPaid\n", run("ACCOUNTING", "SELECT InvoiceId, Changes FROM HistoryInvoices WHERE InvoiceId LIKE '%2' AND User = 'Kim'"));
      assertEquals("s2\t98.50\n", run("PAYROLLAUS", "SELECT PayslipID, Amount FROM PaySlipTaxes WHERE PayslipID <> 's1'"));
      assertEquals("f2\ti2\n", run("FILES", "SELECT FileId, ObjectId FROM Associations WHERE FileId <> 'f1'"));
      assertEquals("p2\tWriting\np2\tReview\n", run("PROJECTS", "SELECT ProjectId, Name FROM Tasks WHERE ProjectId > 'p1'"));
   }

   @Test
   void detailViewsHaveNoRowForARecordWithoutLines() throws Exception {
      assertEquals("1|s1\t50.00\n", run("PAYROLLAUS", "SELECT Id, Amount FROM PaySlipDeductions"));
      assertEquals("i1\ni1\ni2\n", run("ACCOUNTING", "SELECT InvoiceId FROM Invoices"));
   }

   @Test
   void historyWithoutAnIdIsReadForEveryRecord() throws Exception {
      assertEquals("i1\tCreated\tSam\ni2\tPaid\tKim\n", run("ACCOUNTING", "SELECT InvoiceId, Changes, User FROM HistoryInvoices"));
      assertEquals(3, requests.size());
   }

   @Test
   void journalsAreReadByNumberAndFromANumber() throws Exception {
      assertEquals("3\n", run("ACCOUNTING", "SELECT JournalNumber FROM Journals WHERE JournalNumber = 3"));
      assertTrue(requests.get(0).contains("/api.xro/2.0/Journals/3?"), requests.get(0));
      assertEquals("3\n4\n", run("ACCOUNTING", "SELECT JournalNumber FROM Journals WHERE JournalNumber >= 3"));
      assertEquals("3\n", run("ACCOUNTING", "SELECT JournalNumber FROM Journals WHERE JournalNumber = 3 AND JournalNumber < 4"));
   }

   @Test
   void pseudoColumnsAndDatesAreSentAsRequestParameters() throws Exception {
      assertEquals("2\n", run("ACCOUNTING", "SELECT JournalNumber FROM Journals WHERE PaymentsOnly = true"));
      assertTrue(requests.get(0).contains("paymentsOnly=true"), requests.get(0));
      assertEquals("2\n", run("ACCOUNTING", "SELECT JournalNumber FROM Journals WHERE ModifiedAfter = '2024-02-05T00:00:00' AND JournalNumber <= 2"));
      requests.clear();
      assertEquals("<BudgetBalance><Period>2024-02</Period><Amount>6</Amount></BudgetBalance>\n", run("ACCOUNTING", "SELECT BudgetBalances FROM BudgetLines WHERE DateFrom = '2024-02-01'"));
      assertTrue(requests.get(1).contains("/Budgets/b1?includeArchived=false&DateFrom=2024-02-01"), requests.get(1));
      requests.clear();
      assertEquals("PO-1\n", run("ACCOUNTING", "SELECT PurchaseOrderNumber FROM PurchaseOrders WHERE Date = '2024-02-10'"));
      assertTrue(requests.get(0).contains("datefrom=2024-02-10&dateto=2024-02-10"), requests.get(0));
   }

   @Test
   void archivedContactsAndListParametersPickTheRecords() throws Exception {
      assertEquals("Marine\n", run("ACCOUNTING", "SELECT Name FROM Contacts"));
      assertEquals("Marine\nOld\n", run("ACCOUNTING;IncludeArchived=true", "SELECT Name FROM Contacts"));
      assertEquals("i2\n", run("ACCOUNTING", "SELECT InvoiceId FROM Invoices WHERE Status = 'PAID' AND ContactId = 'c2'"));
      assertTrue(requests.get(2).contains("Statuses=PAID&ContactIDs=c2"), requests.get(2));
   }

   @Test
   void lineItemRowsAreKeyedByTheirId() throws Exception {
      assertEquals("i1\ni2\n", run("ACCOUNTING", "SELECT DISTINCT InvoiceId FROM Invoices LIMIT 2"));
      assertEquals("1|i1\n2|i1\n", run("ACCOUNTING", "SELECT Id FROM Invoices WHERE InvoiceId IN (SELECT InvoiceId FROM InvoicesItems)"));
   }

   @Test
   void aDecimalQuotientHasPlainDigits() throws Exception {
      assertEquals("100\n10\n", run("ACCOUNTING", "SELECT LineItem_LineAmount / LineItem_Quantity FROM Invoices WHERE InvoiceId = 'i1'"));
   }

   @Test
   void aSlicedTableChecksTheTenantItIsGiven() {
      Exception e = assertThrows(Exception.class, () -> run("ACCOUNTING", "SELECT Changes FROM HistoryInvoices WHERE TenantId = 'nope'"));
      assertTrue(e.getMessage().contains("Provided TenantId value 'nope' is not valid"), e.getMessage());
   }
}
