package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Every case goes through ExpressionHolder.parse with default options and is checked on the
 * Container it holds.
 */
class ParserTest {
    private static Container parse(String sql) throws Exception { return ExpressionHolder.parse(sql, ParserOptions.defaults()).getContainer(); }

    @Test
    void eachStatementKindPrintsBackToSqlThatParsesTheSame() throws Exception {
        String[] sql = {
            "SELECT DISTINCT c.Name AS n, COUNT(DISTINCT i.Total), \"Order\" FROM Xero.Contacts AS c LEFT JOIN Invoices AS i ON (c.ContactID = i.ContactID AND i.Total > 0) "
                + "WHERE (c.Name LIKE 'A%' OR c.Country IN ('NZ', 'AU')) GROUP BY c.Name HAVING COUNT(*) > 1 ORDER BY n DESC, 2 LIMIT 10 OFFSET 5",
            "SELECT * FROM Contacts AS c WHERE (EXISTS (SELECT 1 FROM Invoices AS i WHERE i.ContactID = c.ContactID) AND c.ContactID NOT IN (SELECT ContactID FROM Payments))",
            "SELECT a FROM t UNION ALL SELECT b FROM u ORDER BY 1",
            "SELECT CASE WHEN a > ? THEN -(b) ELSE CAST(c AS VARCHAR(20)) END, (x + (y * 2)), @p FROM t",
            "INSERT INTO Contacts (Name, Country) VALUES ('O''Neil', NULL), ('B', 'NZ')",
            "INSERT INTO Archive (Name) SELECT Name FROM Contacts WHERE Country IS NOT NULL",
            "UPDATE Invoices SET Status = 'PAID', Total = (Total + 1) WHERE InvoiceID = ?",
            "DELETE FROM Invoices WHERE NOT (Status = 'PAID')",
            "EXEC XeroAuth @Operation = 'refresh', @Force = TRUE",
        };
        for (String s : sql) {
            String once = parse(s).toString();
            assertEquals(s, once);
            // Printing a second time must give the same text, so one parse and print reaches a
            // fixed form.
            assertEquals(once, parse(once).toString());
        }
        // BETWEEN prints as two bounds joined by AND. NOT binds tighter than AND. Keywords are
        // upper-cased and the trailing semicolon is dropped.
        assertEquals("SELECT a FROM t WHERE ((a >= 1 AND a <= 5) AND NOT (b = 2))", parse("select a from t where a between 1 and 5 and not b = 2;").toString());
        // EXECUTE prints as EXEC. Removing every @ keeps the check independent of whether the
        // printer adds @ to the argument name.
        assertEquals("EXEC Proc Id = 1", parse("EXECUTE Proc Id = 1").toString().replace("@", ""));
        // A parenthesised SELECT after the table is the source query, not a column list.
        assertEquals("INSERT INTO Archive SELECT Name FROM Contacts", parse("INSERT INTO Archive (SELECT Name FROM Contacts)").toString());
    }

    @Test
    void theTreeHoldsWhatTheFilesInspect() throws Exception {
        SelectBlock s = (SelectBlock) parse("SELECT x.a, * FROM s.t x JOIN u ON u.id = x.id RIGHT JOIN v ON v.id = u.id LEFT SEMI JOIN y ON y.id = v.id, w WHERE x.a IN (SELECT b FROM z) AND ? = @n");
        assertEquals("[INNER, RIGHT, LEFT_SEMI]", s.getJoins().stream().map(JoinSpec::getType).toList().toString());
        // Only s.t and w are in the FROM list; the tables brought in by JOIN are held in getJoins.
        assertEquals(2, s.getFromList().size());
        assertEquals("s", s.getFrom().getSchema());
        assertEquals("x", ((ColumnReference) s.getSelectList().get(0)).getTable().getName());
        assertTrue(s.getSelectList().get(1) instanceof StarItem);
        BinaryExpression where = (BinaryExpression) s.getWhere();
        ComparisonPredicate in = (ComparisonPredicate) where.getLeft();
        assertEquals(ComparisonOperator.IN, in.getOperator());
        // A sub-query keeps a link to the scope that encloses it.
        assertTrue(((SubqueryWrapper) in.getRight()).getQuery().getParentScope().isPresent());
        ComparisonPredicate params = (ComparisonPredicate) where.getRight();
        // Positional ? parameters are numbered from 0, and named ones keep their @.
        assertEquals(0, ((ParameterExpression) params.getLeft()).getIndex());
        assertEquals("@n", ((ParameterExpression) params.getRight()).getParameterName());
        ExpressionHolder h = ExpressionHolder.parse("UPDATE Xero.Invoices SET Status = 'X'", null);
        assertEquals(StatementType.UPDATE, h.getType());
        assertEquals("Invoices", h.getObjectName());
        assertEquals("Xero", h.getDatabaseName());
        // The lower-case "status" finds the SET item for Status, so the lookup ignores case.
        assertEquals("X", h.getContainer().findStatements("status", null).get(0).getValue().getValue());
    }

    @Test
    void badSqlFailsWithThePlaceOfTheError() {
        String[][] cases = {
            {"SELECT a FROM", "Unexpected end"},
            {"SELECT a FROM t WHERE", "Unexpected end"},
            {"SELECT a b c FROM t", "Syntax error near 'c'"},
            {"SELECT 'abc FROM t", "Unterminated"},
            {"SELECT a FROM t WHERE a = 1 OR", "Unexpected end"},
            {"SELECT a FROM t WHERE a + 1", "A condition is expected"},
            {"INSERT INTO t VALUES (1)", "column list"},
            {"SELECT a ^ b FROM t", "Unexpected character"},
            {"SELECT a FROM t LIMIT x", "Syntax error near 'x'"},
        };
        for (String[] c : cases) {
            // The message is matched by substring, so it may carry more text than the expected
            // fragment.
            CommandException e = assertThrows(CommandException.class, () -> parse(c[0]), c[0]);
            assertTrue(e.getMessage().contains(c[1]), c[0] + ": " + e.getMessage());
        }
    }
}
