package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** The rewrite rules, each seen at work through the planner: in the statement it prepares and in the rows it gives. */
class RewriteRulesTest {
    private MemoryConnection conn;

    @BeforeEach
    void setUp() {
        // CurrentTenant maps to t1, so the name is read as a column holding t1 (see
        // aConnectionValueIsReadAsAColumn).
        conn = new MemoryConnection() {
            @Override
            public List<RewriteTarget> getRewriteTargets() { return Arrays.asList(new RewriteTarget("CurrentTenant", "t1")); }
        };
        // Contact c3 has no country. Invoice i4 points at c9, which has no contact, and has a null
        // total and status. i2 is the only DRAFT invoice.
        conn.table("Contacts", "ContactID", "Name", "Country")
            .row("Contacts", "c1", "Acme", "NZ").row("Contacts", "c2", "Bolt", "AU").row("Contacts", "c3", "Core", null)
            .table("Invoices", "InvoiceID", "ContactID", "Total", "Status")
            .row("Invoices", "i1", "c1", 100, "PAID").row("Invoices", "i2", "c1", 50.5, "DRAFT").row("Invoices", "i3", "c2", 20, "PAID")
            .row("Invoices", "i4", "c9", null, null);
    }

    private static ColumnInfo key(String table, String name) {
        // The first flag after the sizes marks the column as a key; column() in PushDown passes
        // its key argument in the same place.
        return new ColumnInfo(0, null, null, table, null, name, null, Types.VARCHAR, 0, 10, 0, 0, true, false, false, false, true, false, false, null, null, null);
    }

    /**
     * Gives the rewritten statement without running it.
     */
    private String sql(String q) throws Exception { return conn.getQueryEngine().prepare(conn, 1, q).getStatement().toString(); }

    /**
     * Runs the query and closes the result. conn.received records each statement sent to the
     * source.
     */
    private String rows(String q) throws Exception {
        QueryResult r = conn.getQueryEngine().prepare(conn, 1, q).execute(null);
        List<List<Object>> out = new ArrayList<>();
        while (r.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < r.getColumnCount(); i++) row.add(r.getValue(i));
            out.add(row);
        }
        r.close();
        return out.toString();
    }

    @Nested
    class Names {
        @Test
        void aSelectWithoutFromReadsTheDummyTable() throws Exception {
            // With no FROM, the query reads #DUMMY, and a literal is aliased by its own text.
            assertEquals("SELECT 'x' AS x FROM #DUMMY", sql("SELECT 'x'"));
        }

        @Test
        void columnsAreQualifiedAndStarIsExpanded() throws Exception {
            assertEquals("SELECT Contacts.ContactID, Contacts.Name, Contacts.Country FROM Contacts WHERE Contacts.Country = 'NZ'",
                sql("SELECT * FROM Contacts WHERE Country = 'NZ'"));
        }

        @Test
        void aConnectionValueIsReadAsAColumn() throws Exception {
            assertEquals("[[t1, Acme]]", rows("SELECT CurrentTenant, Name FROM Contacts WHERE Country = 'NZ'"));
        }

        @Test
        void conditionsMayNameAComputedItemByItsAlias() throws Exception {
            // The alias is replaced by its expression in WHERE. Only 100 * 2 = 200 exceeds 150;
            // 50.5 and 20 double to 101 and 40.
            assertEquals("SELECT (Invoices.Total * 2) AS d FROM Invoices WHERE (Invoices.Total * 2) > 150", sql("SELECT Total * 2 AS d FROM Invoices WHERE d > 150"));
            assertEquals("[[200]]", rows("SELECT Total * 2 AS d FROM Invoices WHERE d > 150"));
        }

        @Test
        void anUnnamedDerivedTableIsNamedAfterItsTable() throws Exception {
            // The unaliased derived table takes its table's name. Joined with the single invoice
            // i1, each contact appears with 100.
            assertEquals("[[Acme, 100], [Bolt, 100], [Core, 100]]", rows("SELECT Name, Total FROM (SELECT Name FROM Contacts), Invoices i WHERE i.InvoiceID = 'i1'"));
            assertTrue(sql("SELECT Name FROM (SELECT Name FROM Contacts), Invoices i").contains("FROM Contacts) AS Contacts"));
        }

        @Test
        void unnamedComputedColumnsGetNamesThatNoAliasHas() throws Exception {
            QueryResult r = conn.getQueryEngine().prepare(conn, 1, "SELECT COUNT(*), Status AS c1 FROM Invoices GROUP BY Status").execute(null);
            // COUNT(*) would get c1, but that alias is taken, so it gets c2.
            assertEquals("c2", r.getColumns()[0].getLabel());
        }
    }

    @Nested
    class SubQueries {
        @Test
        void inAndExistsBecomeSemiJoinsThatKeepEachRowOnce() throws Exception {
            String q = "SELECT c.Name FROM Contacts c WHERE c.ContactID IN (SELECT i.ContactID FROM Invoices i WHERE i.Total > 10)";
            // c1 has two invoices above 10 (100 and 50.5) yet appears once: the semi join keeps
            // each outer row once.
            assertEquals("SELECT c.Name FROM Contacts AS c LEFT SEMI JOIN Invoices AS i ON (c.ContactID = i.ContactID AND i.Total > 10)", sql(q));
            assertEquals("[[Acme], [Bolt]]", rows(q));
            assertEquals("[[Acme], [Bolt]]", rows("SELECT c.Name FROM Contacts c WHERE EXISTS (SELECT * FROM Invoices i WHERE i.ContactID = c.ContactID)"));
            // without aliases the tables' names stand in: no warning, the sub-query's table is read once
            PreparedQuery plain = conn.getQueryEngine().prepare(conn, 1, "SELECT Name FROM Contacts WHERE ContactID IN (SELECT ContactID FROM Invoices WHERE Total > 10)");
            assertEquals("SELECT Contacts.Name FROM Contacts AS Contacts LEFT SEMI JOIN Invoices AS Invoices ON (Contacts.ContactID = Invoices.ContactID AND Invoices.Total > 10)",
                plain.getStatement().toString());
            assertEquals("[]", plain.getWarnings().toString());
            conn.received.clear();
            assertEquals("[[Acme], [Bolt]]", rows("SELECT Name FROM Contacts WHERE ContactID IN (SELECT ContactID FROM Invoices WHERE Total > 10)"));
            // One statement per table: the sub-query's table is read once, not once for each
            // contact.
            assertEquals(2, conn.received.size());
            // one table on both sides has one name: the sub-query stays as it is
            assertEquals("[[Acme]]", rows("SELECT Name FROM Contacts WHERE ContactID IN (SELECT ContactID FROM Contacts WHERE Country = 'NZ')"));
        }

        @Test
        void negatedOrOrSubQueriesKeepTheirMeaning() throws Exception {
            String anti = "SELECT c.Name FROM Contacts c WHERE NOT c.ContactID IN (SELECT i.ContactID FROM Invoices i WHERE i.Status = 'PAID')";
            assertTrue(sql(anti).contains("LEFT ANTI JOIN"));
            // Only Core has no PAID invoice. The anti join and NOT IN give the same rows.
            assertEquals("[[Core]]", rows(anti));
            assertEquals("[[Core]]", rows("SELECT c.Name FROM Contacts c WHERE c.ContactID NOT IN (SELECT i.ContactID FROM Invoices i WHERE i.Status = 'PAID')"));
            // Under OR the sub-query stays as it is. Bolt matches by country and Acme by its DRAFT
            // invoice.
            assertEquals("[[Acme], [Bolt]]", rows("SELECT c.Name FROM Contacts c WHERE c.Country = 'AU' OR c.ContactID IN (SELECT i.ContactID FROM Invoices i WHERE i.Status = 'DRAFT')"));
        }

        @Test
        void aSemiJoinOnTheKeysOfBothTablesIsAnInnerJoinButNotUnderOr() throws Exception {
            conn.columns.get("CONTACTS")[0] = key("Contacts", "ContactID");
            conn.columns.get("INVOICES")[0] = key("Invoices", "InvoiceID");
            // With keys on both sides, each contact matches at most one invoice, so an inner join
            // gives the same rows as a semi join.
            assertTrue(sql("SELECT c.Name FROM Contacts c WHERE c.ContactID IN (SELECT i.InvoiceID FROM Invoices i)").contains("INNER JOIN"));
            // Under OR no join is made. PAID invoices exist, so every contact passes.
            assertEquals("[[Acme], [Bolt], [Core]]", rows("SELECT c.Name FROM Contacts c WHERE EXISTS (SELECT * FROM Invoices i WHERE c.ContactID = i.InvoiceID OR i.Status = 'PAID')"));
        }

        @Test
        void aCorrelatedScalarSubQueryBecomesAGroupedLeftJoin() throws Exception {
            String q = "SELECT c.Name, (SELECT COUNT(*) FROM Invoices i WHERE i.ContactID = c.ContactID) AS n FROM Contacts c";
            // Contacts without invoices still get a count of 0. With HAVING COUNT(*) > 1 they get
            // null, as does Bolt's single invoice.
            assertTrue(sql(q).contains("LEFT JOIN (SELECT COUNT(*) AS n, i.ContactID FROM Invoices AS i GROUP BY i.ContactID) AS NESTED_QUERY1"));
            assertEquals("[[Acme, 2], [Bolt, 1], [Core, 0]]", rows(q));
            assertEquals("[[Acme, 2], [Bolt, null], [Core, null]]",
                rows("SELECT c.Name, (SELECT COUNT(*) FROM Invoices i WHERE i.ContactID = c.ContactID HAVING COUNT(*) > 1) AS n FROM Contacts c"));
        }

        @Test
        void existsDistinctStarSelectsOne() throws Exception {
            String q = "SELECT c.Name FROM Contacts c WHERE EXISTS (SELECT DISTINCT * FROM Invoices i WHERE i.ContactID = c.ContactID) OR c.Name = 'x'";
            // Only existence matters, so DISTINCT * becomes SELECT 1; under OR the EXISTS is kept.
            assertTrue(sql(q).contains("EXISTS (SELECT 1 AS \"1\" FROM Invoices AS i WHERE i.ContactID = c.ContactID)"));
            assertEquals("[[Acme], [Bolt]]", rows(q));
        }

        @Test
        void anUncorrelatedExistsIsRunOnceAndFolded() throws Exception {
            // The EXISTS has no outer reference and PAID rows exist, so it is run while preparing
            // and folds to true.
            assertEquals("SELECT c.Name FROM Contacts AS c WHERE c.Country = 'NZ'",
                sql("SELECT c.Name FROM Contacts c WHERE EXISTS (SELECT * FROM Invoices i WHERE i.Status = 'PAID') AND c.Country = 'NZ'"));
        }

        @Test
        void distinctOverTheKeyIsDroppedSoTheLimitReachesTheSource() throws Exception {
            conn.columns.put("CONTACTS", new ColumnInfo[] {new ColumnInfo(0, null, null, "Contacts", null, "ContactID", null, Types.VARCHAR, 0, 10, 0, 0,
                true, false, false, false, true, false, false, null, null, null), new ColumnInfo("Name", Types.VARCHAR, 10), new ColumnInfo("Country", Types.VARCHAR, 10)});
            assertEquals("[[c1, Acme]]", rows("SELECT DISTINCT ContactID, Name FROM Contacts LIMIT 1"));
            assertEquals("SELECT * FROM Contacts LIMIT 1", conn.received.get(0));
        }

        @Test
        void aGroupByOfTheOnlyItemIsADistinct() throws Exception {
            assertEquals("SELECT DISTINCT Invoices.Status FROM Invoices", sql("SELECT Status FROM Invoices GROUP BY Status"));
        }

        @Test
        void aSubQueryOrderedByPredicatesOnlyIsNotOrdered() throws Exception {
            // The outer query keeps no order, so the sub-query's ORDER BY on a condition item is
            // removed.
            assertEquals("SELECT d.n FROM (SELECT Contacts.Name AS n, Contacts.Country = 'NZ' AS nz FROM Contacts) AS d",
                sql("SELECT n FROM (SELECT Name AS n, Country = 'NZ' AS nz FROM Contacts ORDER BY nz) d"));
        }
    }

    @Nested
    class Joins {
        @Test
        void aFromListBecomesJoins() throws Exception {
            // A comma list becomes INNER JOIN, and its condition stays in WHERE.
            assertEquals("SELECT c.Name FROM Contacts AS c INNER JOIN Invoices AS i WHERE c.ContactID = i.ContactID",
                sql("SELECT c.Name FROM Contacts c, Invoices i WHERE c.ContactID = i.ContactID"));
        }

        @Test
        void onConditionsMoveToWhereAndEqualitiesSpreadToTheOtherTable() throws Exception {
            rows("SELECT c.Name FROM Contacts c JOIN Invoices i ON c.ContactID = i.ContactID AND i.Status = 'PAID' WHERE c.ContactID = 'c1'");
            // The join equality copies c.ContactID = 'c1' onto i.ContactID, so each table's own
            // query is filtered.
            assertEquals("[SELECT * FROM Contacts AS c WHERE c.ContactID = 'c1', SELECT * FROM Invoices AS i WHERE (i.Status = 'PAID' AND i.ContactID = 'c1')]",
                conn.received.toString());
            String on = "SELECT c.Name FROM Contacts AS c INNER JOIN Invoices AS i ON c.ContactID = i.ContactID INNER JOIN Invoices AS j ON i.InvoiceID = j.InvoiceID"
                + " INNER JOIN Invoices AS k ON j.InvoiceID = k.InvoiceID";
            // Only the condition on k alone moves to WHERE; the equalities between tables stay in
            // ON.
            assertEquals(on + " WHERE k.Status = 'PAID'", sql(on + " AND k.Status = 'PAID'"));
        }

        @Test
        void anOrInOnStaysThere() throws Exception {
            // Five rows: the three matches by contact, plus the DRAFT invoice i2 joined to c2 and
            // to c3.
            assertEquals(5, rows("SELECT c.Name, i.InvoiceID FROM Contacts c JOIN Invoices i ON c.ContactID = i.ContactID OR i.Status = 'DRAFT'").split("\\], \\[").length);
        }
    }

    @Nested
    class Conditions {
        @Test
        void equalitiesOfOneColumnBecomeOneInWithoutRepeats() throws Exception {
            // Repeated values are dropped from the IN list.
            assertEquals("SELECT Contacts.Name FROM Contacts WHERE Contacts.Country IN ('NZ', 'AU')", sql("SELECT Name FROM Contacts WHERE Country = 'NZ' OR Country = 'AU' OR Country = 'NZ'"));
            assertEquals("SELECT Contacts.Name FROM Contacts WHERE Contacts.Country IN ('NZ')", sql("SELECT Name FROM Contacts WHERE Country IN ('NZ', 'NZ')"));
        }

        @Test
        void contradictoryEqualitiesGiveNoRows() throws Exception {
            // Two different values for one column can't both hold, so the condition becomes 1 = 0.
            assertEquals("SELECT Contacts.Name FROM Contacts WHERE 1 = 0", sql("SELECT Name FROM Contacts WHERE Country = 'NZ' AND Country = 'AU'"));
        }

        @Test
        void likeWithoutWildcardsIsAnEquality() throws Exception {
            // Without % or _ the LIKE becomes an equality, and the text's case is kept.
            assertEquals("SELECT Contacts.Name FROM Contacts WHERE Contacts.Name = 'acme'", sql("SELECT Name FROM Contacts WHERE Name LIKE 'acme'"));
        }

        @Test
        void boundsOnOneColumnAreMerged() throws Exception {
            // Only the tightest lower bound and the tightest upper bound survive.
            assertEquals("SELECT Invoices.InvoiceID FROM Invoices WHERE (Invoices.Total > 30 AND Invoices.Total < 150)",
                sql("SELECT InvoiceID FROM Invoices WHERE Total > 10 AND Total > 30 AND Total < 200 AND Total < 150"));
            assertEquals("[[i2]]", rows("SELECT InvoiceID FROM Invoices WHERE Total > 10 AND Total > 30 AND NOT Status = 'PAID'"));
            // Bounds are merged per column. Only c3 is above c2, and only i3 (c2) and i4 (c9) are
            // above c1.
            assertEquals("[[c3, i3], [c3, i4]]", rows("SELECT c.ContactID, i.InvoiceID FROM Contacts c, Invoices i WHERE c.ContactID > 'c2' AND i.ContactID > 'c1'"));
        }

        @Test
        void constantConditionsAreFolded() throws Exception {
            // 1 = 0 drops out of the OR and 1 = 1 out of the AND.
            assertEquals("SELECT Contacts.Name FROM Contacts WHERE Contacts.Country = 'NZ'", sql("SELECT Name FROM Contacts WHERE 1 = 0 OR (1 = 1 AND Country = 'NZ')"));
        }
    }

    @Nested
    class Dates {
        @Test
        void odbcFunctionsGetTheirSqlNames() throws Exception {
            assertEquals("SELECT UPPER(Contacts.Name) AS c1 FROM Contacts", sql("SELECT {fn UCASE(Name)} FROM Contacts"));
            assertEquals("SELECT UPPER(Contacts.Name) AS up FROM Contacts", sql("SELECT {fn UCASE(Name)} AS up FROM Contacts"));
        }

        @Test
        void odbcIntervalsAreUnitsAndConditionsAreMappedToo() throws Exception {
            // SQL_TSI_ units become quoted unit names inside conditions too.
            assertEquals("SELECT Contacts.Name FROM Contacts WHERE DATEDIFF('month', Contacts.Country, DATEADD('day', 1, Contacts.Country)) = 0",
                sql("SELECT Name FROM Contacts WHERE {fn TIMESTAMPDIFF(SQL_TSI_MONTH, Country, {fn TIMESTAMPADD(SQL_TSI_DAY, 1, Country)})} = 0"));
            // The month and quarter differences count only whole units, as the expected 3 and 1
            // show.
            assertEquals("[[ANN, 2024-03-01 10:00:00, 3, 1]]", rows("SELECT {fn UCASE('Ann')}, {fn TIMESTAMPADD(SQL_TSI_DAY, 1, '2024-02-29 10:00:00')},"
                + " {fn TIMESTAMPDIFF(SQL_TSI_MONTH, '2024-01-31', '2024-05-01')}, {fn TIMESTAMPDIFF(SQL_TSI_QUARTER, '2024-01-01', '2024-06-30')}"));
        }

        @Test
        void dateKeywordsInTheSelectListAreTheirValues() throws Exception {
            MemoryConnection plain = new MemoryConnection();
            PreparedQuery q = plain.getQueryEngine().prepare(plain, 1, "SELECT CURRENT_DATE, CURRENT_TIMESTAMP AS t");
            String sql = q.getStatement().toString();
            // Date keywords become literals while preparing, but the column label keeps the
            // keyword.
            assertTrue(sql.matches("SELECT '\\d{4}-\\d\\d-\\d\\d' AS CURRENT_DATE, '\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d' AS t FROM #DUMMY"), sql);
            assertEquals("CURRENT_DATE", q.execute(null).getColumns()[0].getLabel());
        }

        @Test
        void tomorrowIsTheRangeOfTheNextDay() throws Exception {
            conn.table("Bills", "BillID", "DueDate");
            DateUtils tomorrow = new DateUtils();
            tomorrow.addDays(1);
            conn.row("Bills", "b1", tomorrow).row("Bills", "b2", new DateUtils());
            DateUtils after = new DateUtils();
            after.addDays(2);
            String q = "SELECT BillID FROM Bills WHERE BillID <> 'b0' AND DueDate = TOMORROW()";
            // TOMORROW() becomes a half-open range from midnight of the next day to midnight of
            // the day after, so any time on that day matches.
            assertEquals("SELECT Bills.BillID FROM Bills WHERE (Bills.BillID <> 'b0' AND (Bills.DueDate >= '" + tomorrow.format("yyyy-MM-dd") + " 00:00:00' AND Bills.DueDate < '"
                + after.format("yyyy-MM-dd") + " 00:00:00'))", sql(q));
            assertEquals("[[b1]]", rows(q));
        }
    }

    @Nested
    class PushDown {
        private final MemoryConnection xero = new MemoryConnection() {
            @Override
            public FilterHandler getFilterHandler() { return new OptimizedFilterHandler(); }

            @Override
            public String getOption(String name) {
                // Only optimized filters may reach the source. The other two options tune the
                // Invoices table.
                return name.equals("UseOptimizedFiltersOnly") || name.equals("Invoices.other:optimizedorderby") ? "true"
                    : name.equals("Invoices.other:sliceColumn") ? "ContactID" : null;
            }
        };

        private ColumnInfo column(String name, boolean key, String... attributes) {
            return new ColumnInfo(0, null, null, "Invoices", null, name, null, Types.VARCHAR, 0, 10, 0, 0, key, false, false, true, true, false, false, null, null,
                Arrays.asList(attributes));
        }

        @Test
        void onlyOptimizedFiltersWithSupportedOperatorsReachTheSource() throws Exception {
            // The single column x is replaced by the column list set just below.
            xero.table("Invoices", "x").row("Invoices", "i1", "c1", 100, "PAID").row("Invoices", "i2", "c2", 5, "PAID");
            // Total is optimized but lists > as unsupported, so Total > 10 stays local. Status is
            // not optimized at all.
            xero.columns.put("INVOICES", new ColumnInfo[] {column("InvoiceID", true), column("ContactID", false, "other:optimizedfilter=true"),
                column("Total", false, "other:optimizedfilter=true", "other:unsupportedoperators=LIKE, >"), column("Status", false)});
            QueryResult r = xero.getQueryEngine().prepare(xero, 1, "SELECT InvoiceID FROM Invoices WHERE ContactID = 'c1' AND Total > 10 AND Status = 'PAID' LIMIT 1").execute(null);
            assertTrue(r.next());
            // Filters remain to be applied locally, so LIMIT 1 is not sent, since the source could
            // cut rows before they are filtered.
            assertEquals("[SELECT * FROM Invoices WHERE Invoices.ContactID = 'c1']", xero.received.toString());
            xero.received.clear();
            xero.getQueryEngine().prepare(xero, 1, "SELECT InvoiceID FROM Invoices WHERE ContactID = 'c1' OR Total > 10").execute(null);
            // An OR with a branch that cannot be sent sends no filter at all.
            assertEquals("[SELECT * FROM Invoices]", xero.received.toString());
        }
    }
}
