package BeldeRen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** The metadata tables through the connection (XeroMetadataExecutor): rows from the schema scripts and the property table. */
class XeroMetadataTest {
   static List<String> rows(String settings, String sql) throws Exception {
      return StandIn.rows("OAuthAccessToken=tok;InitiateOAuth=OFF" + settings, sql);
   }

   @Test
   void tablesAndViews() throws Exception {
      assertEquals(List.of("Accounts|TABLE|true", "AgedPayablesByContact|VIEW|false", "AgedReceivablesByContact|VIEW|false"),
            rows("", "SELECT TableName, TableType, IsUpdateable FROM sys_tables WHERE TableName LIKE 'A%' ORDER BY TableName"));
   }

   @Test
   void columnsOfATable() throws Exception {
      assertEquals(List.of("ID|varchar|true|true", "Date|date|false|false"),
            rows("", "SELECT ColumnName, DataTypeName, IsKey, IsReadOnly FROM sys_tablecolumns WHERE TableName = 'TrialBalance' AND (ColumnName = 'ID' OR ColumnName = 'Date')"));
   }

   @Test
   void proceduresOfTheSchema() throws Exception {
      assertEquals(List.of("DownloadFile", "UploadFile"), rows(";Schema=FILES", "SELECT ProcedureName FROM sys_procedures ORDER BY ProcedureName"));
      Locale locale = Locale.getDefault();
      Locale.setDefault(Locale.forLanguageTag("tr-TR"));
      try {
         assertEquals(List.of("DownloadFile", "UploadFile"), rows(";Schema=files", "SELECT ProcedureName FROM sys_procedures ORDER BY ProcedureName"));
      } finally {
         Locale.setDefault(locale);
      }
   }

   @Test
   void parametersOfAProcedure() throws Exception {
      assertEquals(List.of("Table|1|true", "ObjectId|1|true", "AttachmentID|4|false"),
            rows("", "SELECT ColumnName, Direction, IsRequired FROM sys_procedureparameters WHERE ProcedureName = 'ListAttachments' AND ColumnName IN ('Table', 'ObjectId', 'AttachmentID')"));
   }

   @Test
   void connectionPropertiesWithTheirValuesAndSecretsMasked() throws Exception {
      assertEquals(List.of("OAuthAccessToken|********|true", "Schema|FILES|false"),
            rows(";Schema=FILES", "SELECT Name, Value, IsSensitive FROM sys_connection_props WHERE Name IN ('Schema', 'OAuthAccessToken') ORDER BY Name"));
   }

   @Test
   void anUnknownSchemaIsRefused() {
      for (String sql : new String[] {"SELECT * FROM Accounts", "SELECT * FROM sys_tables"}) {
         Exception e = assertThrows(Exception.class, () -> rows(";Schema=FOO", sql));
         assertEquals("Unknown Schema FOO", e.getMessage());
      }
   }

   @Test
   void namesFollowUpperCaseIdentifiersAndUnknownTablesAreRefused() throws Exception {
      assertEquals(List.of("GETLIMITINFO"), rows(";UpperCaseIdentifiers=true", "SELECT ProcedureName FROM sys_procedures WHERE ProcedureName = 'GETLIMITINFO'"));
      Exception e = assertThrows(Exception.class, () -> rows("", "SELECT * FROM sys_nothing"));
      assertTrue(e.getMessage().contains("sys_nothing does not exist"), e.getMessage());
   }
}
