package BeldeRen;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class FunctionsTest {
    /**
     * The three rows give Doc as a JSON object, a bare array and null; every column is text, so
     * the filters compare Id with '1' as a string.
     */
    private final MemoryConnection conn = new MemoryConnection().table("People", "Id", "Name", "Doc")
        .row("People", "1", "Lloyd", "{\"a\":[1,2,3],\"b\":{\"c\":\"x\"}}").row("People", "2", "Pfister", "[4,5]").row("People", "3", "Ashcraft", null);

    /**
     * Runs one query and renders its rows as a list; byte arrays are decoded as UTF-16BE text so
     * TEXT_ENCODE results compare as strings.
     */
    private String text(String sql) throws Exception {
        QueryResult r = conn.getQueryEngine().prepare(conn, 1, sql).execute(new ParameterList());
        List<List<Object>> out = new ArrayList<>();
        r.open();
        while (r.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < r.getColumnCount(); i++) row.add(r.getValue(i) instanceof byte[] ? new String((byte[]) r.getValue(i), "UTF-16BE") : r.getValue(i));
            out.add(row);
        }
        r.close();
        return out.toString();
    }

    @Test
    void mathFunctions() throws Exception {
        // Id is text, yet SQUARE(Id + 2) on '1' gives 9.0; MOD(7, 3) and 7 % 3 both give the
        // integer 1.
        assertEquals("[[3.141592653589793, 0.0, -1, 9.0, 1024.0, 3.141592653589793, 1, 1]]",
            text("SELECT PI(), TAN(0), SIGN(-3), SQUARE(Id + 2), POWER(2, 10), RADIANS(180), MOD(7, 3), 7 % 3 FROM People WHERE Id = '1'"));
    }

    @Test
    void dateFunctions() throws Exception {
        // The fifth TIMEFROMPARTS argument sets the fraction's digit count: 5 with 3 digits is
        // .005, with 1 digit .5.
        assertEquals("[[45, " + LocalDate.now().minusYears(1) + ", 2024-02-29, 2024-03-31, 2024-03-04, 10:20:30.005, 10:20:30.5]]",
            text("SELECT MINUTE('2024-01-02 10:45:00'), LAST_YEAR(), LDMONTH('2024-02-10'), LDMONTH('2024-02-10', 1), "
                + "STRTODATE('2024-03-04', 'yyyy-MM-dd'), TIMEFROMPARTS(10, 20, 30, 5, 3), TIMEFROMPARTS(10, 20, 30, 5, 1) FROM People WHERE Id = '1'"));
        conn.table("Days", "Day").row("Days", new DateUtils(2025, 5, 6));
        // LDMONTH(Day, 1) moves to 2025-06-30 while Day still reads 2025-05-06 in the same row, so
        // functions must work on a copy of the DateUtils value.
        assertEquals("[[2025-06-30, 2025-05-06, 2025-05-07]]", text("SELECT LDMONTH(Day, 1), Day, DATEADD('day', 1, Day) FROM Days"), "no function changes the value it is given");
    }

    @Test
    void stringFunctions() throws Exception {
        // POSITION ignores case and counts from 1 ('OY' at 3 in Lloyd); MASK keeps 1 leading and 1
        // trailing character; CODE gives the first character's code (76 for 'L').
        assertEquals("[[L300, oyd, Ll0yd, LloydLloyd, 3, 1, L***d, 1, 76], [P236, ter, Pfister, PfisterPfister, 0, 0, P*****r, 1, 80], "
            + "[A261, aft, Ashcraft, AshcraftAshcraft, 0, 0, A******t, -1, 65]]",
            text("SELECT SOUNDEX(Name), RIGHT(Name, 3), REPLACE(Name, 'o', '0'), REPLICATE(Name, 2), POSITION('OY', Name), STARTSWITH(Name, 'll'), "
                + "MASK(Name, '*', 1, 1), STRING_COMPARE(Name, 'b'), CODE(Name) FROM People"));
        // SPLIT with -2 counts from the end; REGEXP_REPLACE with 1, 2, 'i' replaces only the
        // second, case-blind match; an empty search string leaves the text alone; a third
        // STRING_COMPARE argument of 1 makes 'a' and 'A' differ.
        assertEquals("[[b, 05/01/2024, axa, a\tb\tc, abc, 0, 1, 0, Lloyd]]",
            text("SELECT SPLIT('a,b,c', ',', -2), REGEXP_REPLACE('2024-01-05', '(\\d+)-(\\d+)-(\\d+)', '\\3/\\2/\\1'), "
                + "REGEXP_REPLACE('aAa', 'a', 'x', 1, 2, 'i'), REGEXP_REPLACE('a b c', ' ', '\t'), REPLACE('abc', '', 'x'), CODE(''), "
                + "STRING_COMPARE('a', 'A', 1), STRING_COMPARE('a', 'A'), TEXT_ENCODE(Name, 'UTF-16BE') FROM People WHERE Id = '1'"));
    }

    @Test
    void jsonFunctions() throws Exception {
        // Slash paths index from 1 and the others from 0: '/a[1..2]' sums 1+2 = 3, 'a[1..2]' sums
        // 2+3 = 5, '$.a[1]' extracts 2; [x] takes every element, 1+2+3 = 6.
        assertEquals("[[x, 2, [1,2,3], 6.0, 6.0, 3.0, 5.0, 1.0]]",
            text("SELECT JSON_EXTRACT(Doc, '$.b.c'), JSON_EXTRACT(Doc, '$.a[1]'), JSON_EXTRACT(Doc, '$.a'), JSON_SUM(Doc, '$.a[x]'), "
                + "JSON_SUM(Doc, '/a[x]'), JSON_SUM(Doc, '/a[1..2]'), JSON_SUM(Doc, 'a[1..2]'), JSON_SUM(Doc, '/a[1]') FROM People WHERE Id = '1'"));
        assertEquals("[[5, 9.0]]", text("SELECT JSON_EXTRACT(Doc, '$[1]'), JSON_SUM(Doc, '[x]') FROM People WHERE Id = '2'"));
        // Unparsable JSON gives null from JSON_EXTRACT but an "Invalid JSON" error from JSON_SUM.
        assertEquals("[[null]]", text("SELECT JSON_EXTRACT('{bad', '$.a')"));
        assertTrue(assertThrows(Exception.class, () -> text("SELECT JSON_SUM('{bad', '$.a[x]')")).getMessage().contains("Invalid JSON"));
    }

    @Test
    void argumentCountsAndNulls() throws Exception {
        assertTrue(assertThrows(Exception.class, () -> text("SELECT PI(1)")).getMessage().contains("PI takes 0 argument(s)"));
        assertTrue(assertThrows(Exception.class, () -> text("SELECT STRING_COMPARE('a')")).getMessage().contains("2 to 3 arguments"));
        assertTrue(assertThrows(Exception.class, () -> text("SELECT CODE('a', 'b')")).getMessage().contains("one parameter"));
        // A null Doc gives null from most functions, but STRING_COMPARE gives 1 and TEXT_ENCODE an
        // empty value.
        assertEquals("[[null, null, null, null, null, null, 1, , null]]",
            text("SELECT SOUNDEX(Doc), POWER(Doc, 2), MOD(7, Doc), RIGHT(Doc, 2), MASK(Doc, '*'), JSON_SUM(Doc, '$.a[x]'), STRING_COMPARE(Doc, 'a'), "
                + "TEXT_ENCODE(Doc, 'UTF-8'), JSON_EXTRACT(Doc, '$.a') FROM People WHERE Id = '3'"));
    }

    @Test
    void numberUtilsRoundHalfAwayFromZeroAndNameBadArguments() {
        // Halves round away from zero; a negative digit count in floorTo works left of the point,
        // 1299 to 1200.
        assertEquals(-3.0, NumberUtils.round(-2.5));
        assertEquals(2.4, NumberUtils.roundTo(1, 2.35), 1e-9);
        assertEquals(1200.0, NumberUtils.floorTo(-2, 1299));
        int[] n = new int[1];
        assertFalse(NumberUtils.tryParseInt("x", n));
        assertEquals("Unable to cast [x] to number.", assertThrows(CommandException.class, () -> NumberUtils.throwNotNumber("arg", "x")).getMessage());
    }

    @Test
    void csvDialectEscapesItsDelimitersWithTheReleaseCharacter() {
        // Without an escape character a value holding the field separator cannot be written and
        // fails with 1099; with one, each separator, CR and LF gets it in front.
        CsvDialect d = new CsvDialect();
        d.setFieldSeparator('+');
        d.setRecordSeparator('\'');
        StringBuilder out = new StringBuilder();
        assertEquals(1099, assertThrows(EngineCheckedException.class, () -> d.escapeInto("a+b", out)).getCode());
        d.setEscapeChar('?');
        out.setLength(0);
        d.escapeInto("a+b'c", out);
        assertEquals("a?+b?'c", out.toString());
        out.setLength(0);
        d.escapeInto("a\r\nb", out);
        assertEquals("a?\r?\nb", out.toString());
    }
}
