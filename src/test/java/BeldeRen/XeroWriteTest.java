package BeldeRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE through the connection, as the example runs SQL: each change is read back with a SELECT. */
class XeroWriteTest {
   XeroConnection connection;
   String server;

   @BeforeEach
   void start() throws Exception {
      String data = "<Accounts>"
            + "<Account><AccountID>a1</AccountID><Code>200</Code><Name>Sales</Name><Type>REVENUE</Type><Status>ACTIVE</Status><Class>REVENUE</Class></Account>"
            + "<Account><AccountID>a2</AccountID><Code>400</Code><Name>Advertising</Name><Type>EXPENSE</Type><Status>ACTIVE</Status></Account>"
            + "<Account><AccountID>a3</AccountID><Code>429</Code><Name>General</Name><Type>EXPENSE</Type><Status>ACTIVE</Status></Account></Accounts>"
            + "<Contacts><Contact><ContactID>c1</ContactID><Name>Marine</Name></Contact><Contact><ContactID>c2</ContactID><Name>Ridgeway</Name></Contact></Contacts>"
            + "<ContactGroups><ContactGroup><ContactGroupID>g1</ContactGroupID><Name>VIP</Name><Status>ACTIVE</Status><Contacts><Contact><ContactID>c1</ContactID><Name>Marine</Name></Contact></Contacts></ContactGroup></ContactGroups>"
            + "<BankTransactions><BankTransaction><BankTransactionID>b1</BankTransactionID><Type>SPEND</Type><Contact><ContactID>c1</ContactID><Name>Marine</Name></Contact></BankTransaction></BankTransactions>"
            + "<Quotes/><Payments><Payment><PaymentID>p1</PaymentID><Amount>50.00</Amount><Status>AUTHORISED</Status></Payment></Payments>"
            + "<Invoices><Invoice><InvoiceID>i1</InvoiceID><Type>ACCREC</Type><InvoiceNumber>INV-1</InvoiceNumber><Status>AUTHORISED</Status>"
            + "<LineItems><LineItem><LineItemID>l1</LineItemID><Description>Rope</Description><Quantity>1</Quantity></LineItem></LineItems>"
            + "<HistoryRecords><HistoryRecord><Changes>Created</Changes><Details>INV-1 created.</Details></HistoryRecord></HistoryRecords></Invoice></Invoices>"
            + "<Files api='files.xro/1.0' shape='Items' id='Id'><File><Id>d1</Id><Name>scan.png</Name></File></Files><Associations api='files.xro/1.0' shape='array' parent='FileId' id='ObjectId'/>"
            + "<Folders api='files.xro/1.0' shape='array' id='Id'><Folder><Id>f1</Id><Name>Inbox</Name></Folder></Folders>"
            + "<Projects api='projects.xro/2.0' shape='items' id='projectId'><Project><projectId>p1</projectId><name>Fit-out</name><status>INPROGRESS</status></Project></Projects>"
            + "<Tasks resource='tasks' api='projects.xro/2.0' shape='items' parent='projectId' id='taskId'><Task><taskId>t1</taskId><projectId>p1</projectId><name>Design</name></Task></Tasks>"
            + "<Employees api='payroll.xro/1.0'><Employee><EmployeeID>e1</EmployeeID><FirstName>Alex</FirstName><LastName>Walker</LastName></Employee></Employees>";
      server = StandIn.connection(data);
      connection = new XeroConnection(server);
   }

   QueryResult sql(String sql) throws Exception {
      return connection.getQueryEngine().prepare(connection, 0, sql).execute(new ParameterList());
   }

   String rows(String sql) throws Exception {
      QueryResult r = sql(sql);
      StringBuilder sb = new StringBuilder();
      while (r.next()) {
         for (int i = 0; i < r.getColumnCount(); i++) {
            sb.append(i > 0 ? "," : "").append(r.getValue(i));
         }
         sb.append(";");
      }
      return sb.toString();
   }

   @Test
   void insertThenSelect() throws Exception {
      assertEquals(1, sql("INSERT INTO Accounts (Code, Name, Type) VALUES ('500', 'Rent', 'EXPENSE')").getAffectedRows());
      assertEquals("500,Rent,EXPENSE;", rows("SELECT Code, Name, Type FROM Accounts WHERE Code = '500'"));
   }

   @Test
   void insertWithAnIdChangesThatRecord() throws Exception {
      assertEquals(1, sql("INSERT INTO Accounts (AccountId, Name) VALUES ('a1', 'Income')").getAffectedRows());
      assertEquals("a1,200,Income;a2,400,Advertising;a3,429,General;", rows("SELECT AccountId, Code, Name FROM Accounts"));
   }

   @Test
   void writesOfAnUnknownColumnFailBeforeAnythingIsSent() throws Exception {
      sql("INSERT INTO Contacts#TEMP (Name, FavouriteBoat) VALUES ('Skua', 'x')");
      for (String write : new String[] {"INSERT INTO Contacts (Name, FavouriteBoat) VALUES ('Skua', 'x')", "UPDATE Contacts SET FavouriteBoat = 'x' WHERE Name = 'Marine'",
            "INSERT INTO Contacts (Name, FavouriteBoat) SELECT Name, FavouriteBoat FROM Contacts#TEMP"}) {
         CommandException e = assertThrows(CommandException.class, () -> sql(write));
         assertEquals("Unknown column 'FavouriteBoat'.", e.getMessage());
      }
      assertEquals("Marine;Ridgeway;", rows("SELECT Name FROM Contacts"));
   }

   @Test
   void insertWithoutARequiredColumnFails() throws Exception {
      CommandException e = assertThrows(CommandException.class, () -> sql("INSERT INTO Accounts (Code, Type) VALUES ('477', 'EXPENSE')"));
      assertEquals("Missing required column: Name", e.getMessage());
      assertEquals("", rows("SELECT Name FROM Accounts WHERE Code = '477'"));
   }

   /** A boolean given as 1 or 0 goes to Xero as true or false; Items, which the stand-in's data lacks, keeps what is written. */
   @Test
   void booleansAsOneOrZero() throws Exception {
      assertEquals(1, sql("INSERT INTO Items (Code, Name, IsSold) VALUES ('K1', 'Kay', 1)").getAffectedRows());
      assertEquals("K1,true;", rows("SELECT Code, IsSold FROM Items"));
      assertEquals(1, sql("UPDATE Items SET IsSold = 0 WHERE Code = 'K1'").getAffectedRows());
      assertEquals("K1,false;", rows("SELECT Code, IsSold FROM Items"));
   }

   @Test
   void readonlyConnectionRefusesEveryChange() throws Exception {
      connection = new XeroConnection(server + ";Readonly=true");
      for (String[] change : new String[][] {{"UPDATE Accounts SET Name = 'Rent' WHERE Code = '429'", "Accounts (update)"},
            {"INSERT INTO Accounts (Code, Name, Type) VALUES ('500', 'Rent', 'EXPENSE')", "Accounts (insert)"}, {"DELETE FROM Accounts WHERE Code = '200'", "Accounts (delete)"},
            {"EXEC RevokeTenant TenantId = '11111111-1111-1111-1111-111111111111'", "RevokeTenant (delete)"},
            {"EXEC CreateAllocation Type = 'CreditNotes', DocumentId = 'cn1', InvoiceId = 'i1', AppliedAmount = '1'", "CreateAllocation (update)"}}) {
         CommandException e = assertThrows(CommandException.class, () -> sql(change[0]));
         assertEquals("The connection is read-only: " + change[1] + " is not allowed.", e.getMessage());
      }
      assertEquals("200,Sales;400,Advertising;429,General;", rows("SELECT Code, Name FROM Accounts ORDER BY Code"));
      assertEquals("11111111-1111-1111-1111-111111111111;", rows("SELECT TenantId FROM Tenants"));
   }

   @Test
   void updateThenSelect() throws Exception {
      assertEquals(1, sql("UPDATE Accounts SET Name = 'Marketing' WHERE AccountId = 'a2'").getAffectedRows());
      assertEquals("400,Marketing,EXPENSE;", rows("SELECT Code, Name, Type FROM Accounts WHERE AccountId = 'a2'"));
   }

   @Test
   void updateByOtherColumnsChangesEachRowTheyPick() throws Exception {
      assertEquals(2, sql("UPDATE Accounts SET Description = 'Costs' WHERE Type = 'EXPENSE'").getAffectedRows());
      assertEquals("200,null;400,Costs;429,Costs;", rows("SELECT Code, Description FROM Accounts ORDER BY Code"));
   }

   @Test
   void accountStatusIsUpdatedAlone() throws Exception {
      assertEquals(1, sql("UPDATE Accounts SET Status = 'ARCHIVED' WHERE Code = '200'").getAffectedRows());
      assertEquals("200,ARCHIVED;400,ACTIVE;429,ACTIVE;", rows("SELECT Code, Status FROM Accounts ORDER BY Code"));
      CommandException e = assertThrows(CommandException.class, () -> sql("UPDATE Accounts SET Status = 'ACTIVE', Name = 'x' WHERE AccountId = 'a1'"));
      assertTrue(e.getMessage().contains("Please update only the Status field"), e.getMessage());
   }

   @Test
   void deleteThenSelect() throws Exception {
      assertEquals(1, sql("DELETE FROM Accounts WHERE AccountId = 'a2'").getAffectedRows());
      assertEquals("a1;a3;", rows("SELECT AccountId FROM Accounts"));
   }

   @Test
   void deleteOfAMissingRecordCountsNothing() throws Exception {
      assertEquals(0, sql("DELETE FROM Accounts WHERE AccountId = 'none'").getAffectedRows());
      assertEquals(0, sql("UPDATE Accounts SET Name = 'x' WHERE AccountId = 'none'").getAffectedRows());
   }

   @Test
   void deleteOfAPaymentPostsStatusDeleted() throws Exception {
      assertEquals(1, sql("DELETE FROM Payments WHERE PaymentId = 'p1'").getAffectedRows());
      assertEquals("50.00,DELETED;", rows("SELECT Amount, Status FROM Payments"));
   }

   @Test
   void contactGroupMembersAreAddedAndRemoved() throws Exception {
      assertEquals(1, sql("INSERT INTO ContactGroups (ContactGroupId, Contact_ContactId) VALUES ('g1', 'c2')").getAffectedRows());
      assertEquals("1|g1,c1;2|g1,c2;", rows("SELECT Id, Contact_ContactId FROM ContactGroups"));
      assertEquals(1, sql("DELETE FROM ContactGroups WHERE Id = '1|g1'").getAffectedRows());
      assertEquals("1|g1,c2;", rows("SELECT Id, Contact_ContactId FROM ContactGroups"));
   }

   @Test
   void bankTransactionContactMustMatchItsName() throws Exception {
      CommandException e = assertThrows(CommandException.class, () -> sql("UPDATE BankTransactions SET Contact_ContactId = 'c2', Contact_ContactName = 'Marine' WHERE BankTransactionId = 'b1'"));
      assertTrue(e.getMessage().contains("attempt to update the contact with Id 'c2'"), e.getMessage());
      assertEquals(1, sql("UPDATE BankTransactions SET Contact_ContactId = 'c2', Contact_ContactName = 'Ridgeway' WHERE BankTransactionId = 'b1'").getAffectedRows());
      assertEquals("c2,Ridgeway;", rows("SELECT Contact_ContactId, Contact_ContactName FROM BankTransactions"));
   }

   @Test
   void historyNotesAreAdded() throws Exception {
      assertEquals(1, sql("INSERT INTO HistoryInvoices (InvoiceId, Details) VALUES ('i1', 'Called the customer.')").getAffectedRows());
      assertEquals("Created,INV-1 created.;Note,Called the customer.;", rows("SELECT Changes, Details FROM HistoryInvoices WHERE InvoiceId = 'i1'"));
   }

   @Test
   void bulkInsertFromATemporaryTableWritesTheNewIdsBack() throws Exception {
      sql("INSERT INTO Contacts#TEMP (Name, EmailAddress) VALUES ('Acme', 'a@acme.example'), ('Bolt', 'b@bolt.example')");
      assertEquals(2, sql("INSERT INTO Contacts (Name, EmailAddress) SELECT Name, EmailAddress FROM Contacts#TEMP").getAffectedRows());
      String ids = rows("SELECT ContactId FROM LastResultInfo#TEMP");
      assertEquals("c1;c2;" + ids, rows("SELECT ContactId FROM Contacts"));
      assertEquals(2, ids.split(";").length, ids);
      assertEquals(0, sql("INSERT INTO Contacts (Name) SELECT Name FROM Empty#TEMP").getAffectedRows());
   }

   @Test
   void payrollEmployeesAreInsertedAndUpdated() throws Exception {
      connection = new XeroConnection(server + ";Schema=PAYROLLAUS");
      assertEquals(1, sql("INSERT INTO Employees (FirstName, LastName) VALUES ('Jo', 'Lee')").getAffectedRows());
      assertEquals(1, sql("UPDATE Employees SET Phone = '555' WHERE LastName = 'Walker'").getAffectedRows());
      assertEquals("Alex,555;Jo,null;", rows("SELECT FirstName, Phone FROM Employees"));
   }

   @Test
   void flatApiInsertUpdateAndDelete() throws Exception {
      connection = new XeroConnection(server + ";Schema=FILES");
      assertEquals(1, sql("INSERT INTO Folders (Name) VALUES ('Receipts')").getAffectedRows());
      assertEquals("Inbox;Receipts;", rows("SELECT Name FROM Folders"));
      assertEquals(1, sql("UPDATE Folders SET Name = 'Post' WHERE Id = 'f1'").getAffectedRows());
      assertEquals(1, sql("DELETE FROM Folders WHERE Name = 'Receipts'").getAffectedRows());
      assertEquals("f1,Post;", rows("SELECT Id, Name FROM Folders"));
      assertEquals(1, sql("UPDATE Files SET Name = 'receipt.png' WHERE FileId = 'd1'").getAffectedRows());
      assertEquals(1, sql("INSERT INTO Associations (FileId, ObjectId, ObjectGroup) VALUES ('d1', 'i1', 'Invoice')").getAffectedRows());
      assertEquals("receipt.png,d1/i1;", rows("SELECT f.Name, a.Id FROM Files f JOIN Associations a ON a.FileId = f.FileId"));
   }

   @Test
   void projectsAndTheirTasks() throws Exception {
      connection = new XeroConnection(server + ";Schema=PROJECTS");
      assertEquals(1, sql("INSERT INTO Projects (ContactId, Name, EstimateAmount, Status) VALUES ('c1', 'Refit', 2500, 'INPROGRESS')").getAffectedRows());
      assertEquals(1, sql("UPDATE Projects SET Name = 'Fit-out 2' WHERE ProjectId = 'p1'").getAffectedRows());
      assertEquals(1, sql("UPDATE Projects SET Status = 'CLOSED' WHERE ProjectId = 'p1'").getAffectedRows());
      assertEquals("Fit-out 2,CLOSED,null;Refit,INPROGRESS,2500;", rows("SELECT Name, Status, EstimateAmount FROM Projects ORDER BY Name"));
      assertEquals(1, sql("INSERT INTO Tasks (ProjectId, Name, ChargeType) VALUES ('p1', 'Install', 'TIME')").getAffectedRows());
      assertEquals(1, sql("UPDATE Tasks SET Name = 'Design 2' WHERE TaskId = 't1'").getAffectedRows());
      assertThrows(CommandException.class, () -> sql("INSERT INTO Tasks (Id, Name) VALUES ('t1', 'Design 3')"));
      assertEquals("p1/t1,Design 2,null;p1/" + rows("SELECT TaskId FROM Tasks WHERE Name = 'Install'").replace(";", "") + ",Install,TIME;",
            rows("SELECT Id, Name, ChargeType FROM Tasks WHERE ProjectId = 'p1'"));
      assertEquals(1, sql("DELETE FROM Tasks WHERE Id = 'p1/t1'").getAffectedRows());
      assertEquals("Install;", rows("SELECT Name FROM Tasks"));
   }

   @Test
   void invoicesAndTheirLineItems() throws Exception {
      assertEquals(1, sql("INSERT INTO Invoices (Type, ContactId, LineItem_Description, LineItem_Quantity) VALUES ('ACCPAY', 'c2', 'Chain', 3)").getAffectedRows());
      assertEquals(1, sql("UPDATE Invoices SET LineItem_Quantity = 2 WHERE Id = '1|i1'").getAffectedRows());
      assertEquals("ACCPAY,c2,Chain,3;ACCREC,null,Rope,2;", rows("SELECT Type, ContactId, LineItem_Description, LineItem_Quantity FROM Invoices ORDER BY Type"));
      CommandException e = assertThrows(CommandException.class,
            () -> sql("INSERT INTO Invoices (Type, ContactId, LineItem_LineAmount, LineItem_DiscountRate) VALUES ('ACCREC', 'c1', 10, 5)"));
      assertTrue(e.getMessage().contains("Can only set one of"), e.getMessage());
   }

   @Test
   void bulkInsertOfLineItemsMakesOneInvoiceWithoutConflictingAmounts() throws Exception {
      sql("INSERT INTO Invoices#TEMP (Type, ContactId, LineItem_Description, LineItem_LineAmount, LineItem_DiscountRate) VALUES ('ACCREC', 'c2', 'Hook', 10, null), ('ACCREC', 'c2', 'Net', 3, 5)");
      assertEquals(2, sql("INSERT INTO Invoices (Type, ContactId, LineItem_Description, LineItem_LineAmount, LineItem_DiscountRate)"
            + " SELECT Type, ContactId, LineItem_Description, LineItem_LineAmount, LineItem_DiscountRate FROM Invoices#TEMP").getAffectedRows());
      String id = rows("SELECT id FROM LastResultInfo#TEMP");
      assertEquals("1|" + id.replace(";", "") + ",Hook,10,null;2|" + id.replace(";", "") + ",Net,3,null;",
            rows("SELECT Id, LineItem_Description, LineItem_LineAmount, LineItem_DiscountRate FROM Invoices WHERE ContactId = 'c2'"));
   }

   @Test
   void bulkInsertOfAllColumnsGroupsTheLinesToo() throws Exception {
      sql("INSERT INTO Invoices#TEMP (Type, ContactId, LineItem_Description) VALUES ('ACCREC', 'c2', 'Hook'), ('ACCREC', 'c2', 'Net')");
      assertEquals(2, sql("INSERT INTO Invoices SELECT * FROM Invoices#TEMP").getAffectedRows());
      String lines = rows("SELECT Id, LineItem_Description FROM Invoices WHERE ContactId = 'c2'");
      assertTrue(lines.matches("1\\|(.+),Hook;2\\|\\1,Net;"), lines);
   }

   @Test
   void quotesWithoutTaxAreSentAsNoTax() throws Exception {
      assertEquals(1, sql("INSERT INTO Quotes (ContactId, Date, LineAmountTypes) VALUES ('c1', '2024-05-01', 'NONE')").getAffectedRows());
      assertEquals("NOTAX;", rows("SELECT LineAmountTypes FROM Quotes"));
   }

   @Test
   void writingAReadOnlyViewFails() {
      CommandException e = assertThrows(CommandException.class, () -> sql("INSERT INTO Tenants (Name) VALUES ('x')"));
      assertTrue(e.getMessage().contains("read-only"), e.getMessage());
   }
}
