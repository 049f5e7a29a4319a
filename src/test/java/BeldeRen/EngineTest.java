package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EngineTest {
    private MemoryConnection conn;

    @BeforeEach
    void setUp() {
        // Edge rows: c3 has a null Country, i4 points to a missing contact c9 with null Total and
        // Status, and Empty has no rows.
        conn = new MemoryConnection()
            .table("Contacts", "ContactID", "Name", "Country")
            .row("Contacts", "c1", "Acme", "NZ").row("Contacts", "c2", "Bolt", "AU").row("Contacts", "c3", "Core", null)
            .table("Invoices", "InvoiceID", "ContactID", "Total", "Status")
            .row("Invoices", "i1", "c1", 100, "PAID").row("Invoices", "i2", "c1", 50.5, "DRAFT").row("Invoices", "i3", "c2", 20, "PAID")
            .row("Invoices", "i4", "c9", null, null)
            .table("Empty", "X");
    }

    private List<List<Object>> rows(String sql, Parameter... params) throws Exception {
        ParameterList list = new ParameterList();
        for (Parameter p : params) list.add(p);
        QueryResult r = conn.getQueryEngine().prepare(conn, 1, sql).execute(list);
        List<List<Object>> out = new ArrayList<>();
        r.open();
        while (r.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < r.getColumnCount(); i++) {
                Object v = r.getValue(i);
                // Decimals are normalized so that, for example, 50.50 prints as 50.5 and 100.0 as
                // 100.
                row.add(v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).stripTrailingZeros().toPlainString() : v);
            }
            out.add(row);
        }
        r.close();
        return out;
    }

    private String text(String sql, Parameter... params) throws Exception { return rows(sql, params).toString(); }

    private long count(String sql) throws Exception { return conn.getProvider().prepare(conn, 1, sql).execute(null).getAffectedRows(); }

    @Test
    void selectFiltersOrdersAndPagesTheRowsOfTheSource() throws Exception {
        assertEquals("[[i2, 50.5], [i3, 20]]", text("SELECT InvoiceID, Total FROM Invoices WHERE Total < 100 ORDER BY Total DESC"));
        assertEquals("[[i2], [i3]]", text("SELECT InvoiceID FROM Invoices ORDER BY InvoiceID LIMIT 2 OFFSET 1"));
        // "LIMIT 1, 1" reads as offset 1, count 1, giving the second row, i2.
        assertEquals("[[i2]]", text("SELECT InvoiceID FROM Invoices ORDER BY 1 LIMIT 1, 1"));
        // LIKE matches without regard to case, so 'a%' finds Acme.
        assertEquals("[[c1, Acme, NZ]]", text("SELECT * FROM Contacts c WHERE c.Name LIKE 'a%'"));
        // DISTINCT keeps first-seen order and treats all nulls as one value.
        assertEquals("[[PAID], [DRAFT], [null]]", text("SELECT DISTINCT Status FROM Invoices"));
        assertEquals("[[i4], [i3], [i2], [i1]]", text("SELECT InvoiceID AS id FROM Invoices ORDER BY id DESC"));
    }

    @Test
    void comparisonsWithNullAreUnknown() throws Exception {
        assertEquals("[]", text("SELECT InvoiceID FROM Invoices WHERE Total = NULL"));
        assertEquals("[[i1], [i2]]", text("SELECT InvoiceID FROM Invoices WHERE Total <> 20"));
        assertEquals("[[i4]]", text("SELECT InvoiceID FROM Invoices WHERE Total IS NULL"));
        // NOT IN with a NULL in the list is never true: for AU, AU <> NULL is unknown.
        assertEquals("[]", text("SELECT Name FROM Contacts WHERE Country NOT IN ('NZ', NULL)"));
        assertEquals("[[Acme]]", text("SELECT Name FROM Contacts WHERE Country IN ('NZ', NULL)"));
        assertEquals("[[Bolt], [Core]]", text("SELECT Name FROM Contacts WHERE NOT (Country = 'NZ') OR Country IS NULL"));
        // Total = Total is unknown for i4's null Total, and Status = NULL is never true, so i4
        // drops out.
        assertEquals("[[i1], [i2], [i3]]", text("SELECT InvoiceID FROM Invoices WHERE Total = Total OR Status = NULL"));
        assertEquals("[[null, true]]", text("SELECT NULL + 1, NULL IS NULL"));
    }

    @Test
    void joinsMatchRowsAndFillTheMissingSideWithNulls() throws Exception {
        assertEquals("[[Acme, i1], [Acme, i2], [Bolt, i3]]",
            text("SELECT c.Name, i.InvoiceID FROM Contacts c INNER JOIN Invoices i ON i.ContactID = c.ContactID ORDER BY i.InvoiceID"));
        assertEquals("[[Core, null]]", text("SELECT c.Name, i.InvoiceID FROM Contacts c LEFT JOIN Invoices i ON i.ContactID = c.ContactID WHERE i.InvoiceID IS NULL"));
        assertEquals("[[null, i4]]", text("SELECT c.Name, i.InvoiceID FROM Contacts c RIGHT JOIN Invoices i ON i.ContactID = c.ContactID WHERE c.Name IS NULL"));
        assertEquals("[[Acme], [Bolt]]", text("SELECT c.Name FROM Contacts c LEFT SEMI JOIN Invoices i ON i.ContactID = c.ContactID"));
        assertEquals("[[Core]]", text("SELECT c.Name FROM Contacts c LEFT ANTI JOIN Invoices i ON i.ContactID = c.ContactID"));
        // Two contacts (c1, c2) times two invoices over 20 (i1 100, i2 50.5) gives 4. i3 is
        // exactly 20, and i4 is null.
        assertEquals("[[4]]", text("SELECT COUNT(*) FROM Contacts, Invoices WHERE Contacts.ContactID <> 'c3' AND Invoices.Total > 20"));
        // Per-contact MAX is c1 100, c2 20 and c9 null. Only 100 passes > 50, and c9 has no
        // contact to join.
        assertEquals("[[Acme, 100]]", text("SELECT x.Name, y.Total FROM Contacts x JOIN (SELECT ContactID, MAX(Total) AS Total FROM Invoices GROUP BY ContactID) y ON y.ContactID = x.ContactID WHERE y.Total > 50"));
    }

    @Test
    void groupingComputesTheAggregatesOfEachGroup() throws Exception {
        // AVG for c1 is (100 + 50.5) / 2 = 75.25.
        assertEquals("[[c1, 2, 150.5, 50.5, 100, 75.25], [c2, 1, 20, 20, 20, 20]]",
            text("SELECT ContactID, COUNT(*), SUM(Total), MIN(Total), MAX(Total), AVG(Total) FROM Invoices WHERE Total IS NOT NULL GROUP BY ContactID"));
        assertEquals("[[c1]]", text("SELECT ContactID FROM Invoices GROUP BY ContactID HAVING COUNT(*) > 1"));
        // COUNT(Total) skips i4's null, and COUNT(DISTINCT Status) does not count null as a value.
        assertEquals("[[4, 3, 2]]", text("SELECT COUNT(*), COUNT(Total), COUNT(DISTINCT Status) FROM Invoices"));
        // Without GROUP BY an empty table still yields one row, with COUNT 0 and SUM null. With
        // GROUP BY it yields none.
        assertEquals("[[0, null]]", text("SELECT COUNT(*), SUM(X) FROM Empty"));
        assertEquals("[]", text("SELECT X, COUNT(*) FROM Empty GROUP BY X"));
        assertEquals("[[PAID, 120], [DRAFT, 50.5]]", text("SELECT Status, SUM(Total) FROM Invoices WHERE Status IS NOT NULL GROUP BY Status ORDER BY SUM(Total) DESC"));
    }

    @Test
    void subQueriesAreRunForTheirRows() throws Exception {
        assertEquals("[[Acme], [Bolt]]", text("SELECT Name FROM Contacts WHERE ContactID IN (SELECT ContactID FROM Invoices WHERE Status = 'PAID')"));
        assertEquals("[[Core]]", text("SELECT Name FROM Contacts c WHERE NOT EXISTS (SELECT 1 FROM Invoices i WHERE i.ContactID = c.ContactID)"));
        assertEquals("[[Acme, 2], [Bolt, 1], [Core, 0]]", text("SELECT Name, (SELECT COUNT(*) FROM Invoices i WHERE i.ContactID = c.ContactID) FROM Contacts c"));
        // UNION removes duplicates: {c1,c2,c3} plus {c1,c1,c2,c9} gives 4 distinct IDs. UNION ALL
        // keeps all 3 + 4 = 7.
        assertEquals("[[c1], [c2], [c3], [c9]]", text("SELECT ContactID FROM Contacts UNION SELECT ContactID FROM Invoices ORDER BY 1"));
        assertEquals(7, rows("SELECT ContactID FROM Contacts UNION ALL SELECT ContactID FROM Invoices").size());
        // A scalar subquery returning more than one row is an error.
        Exception e = assertThrows(Exception.class, () -> rows("SELECT (SELECT Name FROM Contacts)"));
        assertTrue(e.getMessage().contains("more than 1 row"));
    }

    @Test
    void scalarSubQueriesInTheSelectListGiveOneValuePerRow() throws Exception {
        // The uncorrelated count is the same for every row: only 100 and 50.5 exceed 30.
        assertEquals("[[Acme, 2], [Bolt, 2], [Core, 2]]", text("SELECT Name, (SELECT COUNT(*) FROM Invoices WHERE Total > 30) AS n FROM Contacts"));
        assertEquals("[[Acme, 2], [Bolt, 1], [Core, 0]]",
            text("SELECT c.Name, (SELECT COUNT(*) FROM Invoices i WHERE i.ContactID = c.ContactID AND i.Total > 10) AS n FROM Contacts c"));
        // A correlated subquery that finds no row gives null.
        assertEquals("[[Acme, 100], [Bolt, 20], [Core, null]]",
            text("SELECT c.Name, (SELECT i.Total FROM Invoices i WHERE i.ContactID = c.ContactID ORDER BY i.Total DESC LIMIT 1) AS top FROM Contacts c"));
    }

    @Test
    void groupsAreSortedByAnAggregate() throws Exception {
        // The groups sort by sum ascending: c2 20, then c1 150.5.
        assertEquals("[[c2], [c1]]", text("SELECT ContactID FROM Invoices WHERE Total IS NOT NULL GROUP BY ContactID ORDER BY SUM(Total)"));
    }

    @Test
    void expressionsFunctionsAndParameters() throws Exception {
        FunctionRegistry.register(new AbstractFunction("TWICE", 4, 1, 1) {
            @Override
            public Object evaluate(EvalContext context, Object[] args) throws Exception {
                checkArgs(args);
                return isNull(args[0]) ? null : ValueConverter.toInt(args[0], 0) * 2;
            }
        });
        // 10 / 4 gives 2.5, not integer division. CAST truncates 3.7 to 3, and BETWEEN includes
        // its upper bound.
        assertEquals("[[7, 2.5, ab, x, 3, 6, true]]",
            text("SELECT 1 + 2 * 3, 10 / 4, 'a' || 'b', CASE WHEN 1 > 2 THEN 'y' ELSE 'x' END, CAST('3.7' AS INT), TWICE(3), 5 BETWEEN 1 AND 5"));
        // The ? placeholder is filled by position whatever its parameter is named, and @st is
        // filled by name.
        assertEquals("[[i1]]", text("SELECT InvoiceID FROM Invoices WHERE Total > ? AND Status = @st", new Parameter("p1", 60), new Parameter("@st", "PAID")));
        // checkArgs rejects two arguments, and the message names the function.
        assertTrue(assertThrows(Exception.class, () -> rows("SELECT TWICE(1, 2)")).getMessage().contains("TWICE"));
        assertTrue(assertThrows(Exception.class, () -> rows("SELECT NOPE(1)")).getMessage().contains("Unknown function"));
        assertTrue(assertThrows(Exception.class, () -> rows("SELECT * FROM Invoices WHERE Total > ?")).getMessage().contains("parameter"));
    }

    @Test
    void conditionsOnOneTableArePassedToItsSource() throws Exception {
        rows("SELECT Name FROM Contacts WHERE Country = 'NZ' AND Name LIKE 'A%' LIMIT 5");
        // Conditions on a single table are sent to its source qualified with the table name, and
        // the LIMIT goes with them.
        assertEquals("SELECT * FROM Contacts WHERE (Contacts.Country = 'NZ' AND Contacts.Name LIKE 'A%') LIMIT 5", conn.received.get(0));
        conn.received.clear();
        rows("SELECT c.Name FROM Contacts c JOIN Invoices i ON i.ContactID = c.ContactID WHERE i.Total > 10 AND c.Name = i.Status LIMIT 1");
        // In a join, each source query uses its alias. Only the one-table condition is sent;
        // c.Name = i.Status spans both tables, and LIMIT is kept locally.
        assertEquals("[SELECT * FROM Contacts AS c, SELECT * FROM Invoices AS i WHERE i.Total > 10]", conn.received.toString());
        conn.received.clear();
        // HAVING without GROUP BY is applied locally, so nothing is sent with the query.
        assertEquals("[[Acme]]", text("SELECT Name FROM Contacts HAVING Country = 'NZ' LIMIT 1"));
        assertEquals("[SELECT * FROM Contacts]", conn.received.toString());
    }

    @Test
    void changesAndProceduresAreHandedToTheSource() throws Exception {
        // Each VALUES row is sent as its own INSERT, with expressions already evaluated: 'E' ||
        // 've' arrives as 'Eve'.
        assertEquals(2, count("INSERT INTO Contacts (ContactID, Name) VALUES ('c4', 'Dash'), ('c5', UPPER_NAME)".replace("UPPER_NAME", "'E' || 've'")));
        assertEquals("INSERT INTO Contacts (ContactID, Name) VALUES ('c5', 'Eve')", conn.received.get(1));
        assertEquals(1, count("INSERT INTO Empty (X) SELECT Name FROM Contacts WHERE ContactID = 'c1'"));
        assertEquals("[[Acme]]", text("SELECT X FROM Empty"));
        assertEquals(2, count("UPDATE Invoices SET Status = 'VOID' WHERE ContactID = 'c1'"));
        assertEquals(1, count("DELETE FROM Invoices WHERE Total IS NULL"));
        // After the update and delete, i1 and i2 are VOID, i3 is PAID, and i4 is gone.
        assertEquals("[[VOID, 2], [PAID, 1]]", text("SELECT Status, COUNT(*) FROM Invoices GROUP BY Status"));
        // EXEC returns one row per named argument, with the procedure name in upper case and ?
        // filled by position.
        assertEquals("[[XEROAUTH, Operation, refresh], [XEROAUTH, Tenant, t1]]", text("EXEC XeroAuth @Operation = 'refresh', @Tenant = ?", new Parameter("p", "t1")));
    }

    @Test
    void badStatementsFailWithAMessage() {
        assertTrue(assertThrows(Exception.class, () -> rows("SELECT Nope FROM Contacts")).getMessage().contains("Unknown column 'Nope'"));
        assertTrue(assertThrows(Exception.class, () -> rows("SELECT ContactID FROM Contacts, Invoices")).getMessage().contains("ambiguous"));
        assertTrue(assertThrows(CommandException.class, () -> rows("SELECT FROM Contacts")).getMessage().contains("Syntax error near 'FROM'"));
        assertTrue(assertThrows(Exception.class, () -> rows("SELECT * FROM Nothing")).getMessage().contains("No table"));
        assertTrue(assertThrows(Exception.class, () -> rows("SELECT Name FROM Contacts WHERE COUNT(*) > 1")).getMessage().contains("aggregate"));
    }
}
