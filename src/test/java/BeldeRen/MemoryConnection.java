package BeldeRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An in-memory table source for the engine tests; it records the statements handed to it.
 */
class MemoryConnection implements Connection2 {
    /**
     * Tables are keyed by upper-case name so lookups ignore case; every column is VARCHAR(100).
     */
    final Map<String, ColumnInfo[]> columns = new LinkedHashMap<>();
    final Map<String, List<Object[]>> rows = new LinkedHashMap<>();
    final List<String> received = new ArrayList<>();

    MemoryConnection table(String name, String... cols) {
        ColumnInfo[] c = new ColumnInfo[cols.length];
        for (int i = 0; i < c.length; i++) c[i] = new ColumnInfo(cols[i], Types.VARCHAR, 100);
        columns.put(name.toUpperCase(), c);
        rows.put(name.toUpperCase(), new ArrayList<>());
        return this;
    }

    MemoryConnection row(String table, Object... values) {
        // The table must be declared with table() first; values are stored as given.
        rows.get(table.toUpperCase()).add(values);
        return this;
    }

    @Override
    public String[] getTables() { return columns.keySet().toArray(new String[0]); }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String table) { return columns.get(table.toUpperCase()); }

    @Override
    public QueryResult execute(Container statement, ParameterList parameters) throws Exception {
        received.add(statement.toString());
        String name = statement.getTableName().toUpperCase();
        // Any other StatementContainer is answered with one (proc, name, value) row per statement,
        // not by a table.
        if (statement instanceof StatementContainer && !(statement instanceof InsertContainer) && !(statement instanceof FilteredContainer)) {
            List<Object[]> out = new ArrayList<>();
            for (Statement s : statement.getStatements()) out.add(new Object[] {name, s.getName(), s.getValue().getValue()});
            return new ResultSet(new ColumnInfo[] {new ColumnInfo("proc", Types.VARCHAR, 10), new ColumnInfo("name", Types.VARCHAR, 10),
                new ColumnInfo("value", Types.VARCHAR, 10)}, out);
        }
        ColumnInfo[] cols = columns.get(name);
        if (cols == null) throw new Exception("No table " + name);
        List<Object[]> data = rows.get(name);
        if (statement instanceof InsertContainer) {
            Object[] r = new Object[cols.length];
            // Unnamed columns stay null; a name that is no column throws IllegalArgumentException.
            for (Statement s : statement.getStatements()) r[index(cols, s.getName())] = s.getValue().getValue();
            data.add(r);
            return new ResultSet(1);
        }
        String[] tables = new String[cols.length];
        // Every column is labelled with the statement's table name so qualified references
        // resolve.
        Arrays.fill(tables, statement.getTable().getName());
        Evaluator ev = new Evaluator(null, new RowScope(tables, cols));
        // A CompositeExpression returns a copy of every row, unfiltered.
        if (statement instanceof CompositeExpression) return new ResultSet(cols, new ArrayList<>(data));
        long n = 0;
        // Iterates a copy so DELETE can remove from data; UPDATE changes row arrays in place; the
        // result is the matched count.
        for (Object[] r : new ArrayList<>(data)) {
            if (!ev.test(statement.getWhere(), r)) continue;
            n++;
            if (statement instanceof DeleteContainer) data.remove(r);
            else for (Statement s : statement.getStatements()) r[index(cols, s.getName())] = ev.eval(s.getValueNode(), r);
        }
        return new ResultSet(n);
    }

    private static int index(ColumnInfo[] cols, String name) {
        for (int i = 0; i < cols.length; i++) if (cols[i].getName().equalsIgnoreCase(name)) return i;
        throw new IllegalArgumentException(name);
    }
}
