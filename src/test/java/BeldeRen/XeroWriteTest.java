package BeldeRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** INSERT, UPDATE and DELETE through the connection, as the example runs SQL: each change is read back with a SELECT. */
class XeroWriteTest {
   XeroConnection connection;

   @BeforeEach
   void start() throws Exception {
      String data = "<StandIn token='tok'><Tenant id='c1' tenantId='11111111-1111-1111-1111-111111111111' tenantName='Demo' tenantType='ORGANISATION'/><Accounts>"
            + "<Account><AccountID>a1</AccountID><Code>200</Code><Name>Sales</Name><Type>REVENUE</Type><Status>ACTIVE</Status><Class>REVENUE</Class></Account>"
            + "<Account><AccountID>a2</AccountID><Code>400</Code><Name>Advertising</Name><Type>EXPENSE</Type><Status>ACTIVE</Status></Account></Accounts>"
            + "</StandIn>";
      connection = new XeroConnection("OAuthAccessToken=tok;InitiateOAuth=OFF;XeroServer=" + StandIn.start(data));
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
   void updateThenSelect() throws Exception {
      assertEquals(1, sql("UPDATE Accounts SET Name = 'Marketing' WHERE AccountId = 'a2'").getAffectedRows());
      assertEquals("400,Marketing,EXPENSE;", rows("SELECT Code, Name, Type FROM Accounts WHERE AccountId = 'a2'"));
   }

   @Test
   void deleteThenSelect() throws Exception {
      assertEquals(1, sql("DELETE FROM Accounts WHERE AccountId = 'a2'").getAffectedRows());
      assertEquals("a1;", rows("SELECT AccountId FROM Accounts"));
   }

   @Test
   void writingAReadOnlyViewFails() {
      CommandException e = assertThrows(CommandException.class, () -> sql("INSERT INTO Tenants (Name) VALUES ('x')"));
      assertTrue(e.getMessage().contains("read-only"), e.getMessage());
   }
}
