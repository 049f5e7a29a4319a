package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class HelpersTest {
   @Test
   void numbersAndBooleansFallBackToTheirDefaults() {
      assertEquals(42, Strings.toInt(" 42 ", 7));
      assertEquals(7, Strings.toInt("4x2", 7));
      assertEquals(7, Strings.toInt(null, 7));
      assertEquals(9000000000L, Strings.toLong("9000000000", 1));
      assertTrue(Strings.toBoolean("Yes", false));
      assertFalse(Strings.toBoolean("0", true));
      assertTrue(Strings.toBoolean("maybe", true));
      assertEquals(2.5, ValueConverter.toDouble("2.5", 0), 0);
      assertEquals(3, ValueConverter.toInt(3.9d, 0));
      assertEquals("1", ValueConverter.asString(1.0d, null));
      assertEquals("true", ValueConverter.convert(java.sql.Types.BIT, "1"));
   }

   @Test
   void splitIsLiteralAndKeepsEmptyParts() {
      assertArrayEquals(new String[] {"a", "", "b"}, Strings.split("a||b", "|"));
      assertArrayEquals(new String[] {"a", "b|c"}, Strings.split("a.b|c", '.'));
      assertArrayEquals(new String[] {"x", "y"}, Strings.splitValues(" x , y", true, ","));
   }

   @Test
   void namesCompareWithoutCase() {
      assertTrue(Strings.equalsIgnoreCase("TenantId", "tenantid"));
      assertFalse(Strings.equals("TenantId", "tenantid"));
      assertTrue(Strings.contains(new String[] {"Invoices", "Contacts"}, "contacts", true));
      assertFalse(Strings.contains(new String[] {"Invoices"}, "invoices", false));
      assertTrue(Strings.startsWith("LineItem_Quantity", "lineitem_", true));
      assertEquals(-1, Strings.compare("abc", "ABD", true));
   }

   @Test
   void messagesFillInTheirArgumentsAndKeepQuotes() {
      assertEquals("Unknown database 'x'.", Messages.format("Unknown database '{0}'.", new Object[] {"x"}));
      assertEquals("IN ('a'", Strings.format("IN ('{0}'", new String[] {"a"}));
      assertEquals("{1} 5", Strings.format("{1} {0}", 5));
      assertEquals(".pdf", Strings.getExtension("c:\\docs\\a.b\\report.pdf"));
   }

   @Test
   void errorsCarryTheirCodeAndHttpStatus() {
      CommandException e = ExceptionFactory.create(new ApiException.Builder().category(ErrorCode.SQL).code(393219)
            .message("Type must be set.").detail("exception.required_columns", "Type").build());
      assertEquals(393219, e.getCode());
      assertEquals("Type must be set.", e.getMessage());
      assertEquals("Type", e.getError().getDetails().get("exception.required_columns"));
      assertTrue(ExceptionFactory.isFatal(e));
      assertEquals("", ExceptionFactory.getStatusCode(e));

      CommandException refused = new CommandException(new ApiException("not found"), null, 404);
      CommandException wrapped = ExceptionFactory.wrap(refused, new ApiException(ErrorCode.DATA_SOURCE, 5, "lookup failed"));
      assertFalse(ExceptionFactory.isFatal(wrapped));
      assertEquals("404", ExceptionFactory.getStatusCode(wrapped));
      assertSame(refused, ExceptionFactory.wrap((Throwable) refused));
      assertEquals("Position 3", ExceptionFactory.create("Function", "Position {0}", 3).getMessage());
   }

   @Test
   void datesParseInTheirZoneAndFormatInUtc() throws Exception {
      DateUtils d = DateUtils.parse("2024-03-05 10:20:30", true, true);
      assertEquals("2024-03-05T10:20:30", d.format("yyyy-MM-dd'T'HH:mm:ss", true));
      assertEquals("2024-03-05", DateUtils.parse("/Date(1709634030000+0000)/", true, true).format("yyyy-MM-dd", true));
      assertNull(DateUtils.parse("not a date", false, false));
      assertThrows(CommandException.class, () -> DateUtils.parse("not a date", false, true));
      DateUtils m = new DateUtils(2024, 1, 31);
      m.addMonths(1);
      assertEquals(29, m.getDaysInMonth());
      assertEquals("2024-02-29", m.toString());
   }
}
