package BeldeRen;

/**
 * The columns of the rows being evaluated, with the exposed table name of each; and the scope and row of the enclosing
 * query, for correlated sub-queries.
 */
final class RowScope {
    final String[] tables;
    final ColumnInfo[] columns;
    RowScope outer;
    Object[] outerRow;

    RowScope(String[] tables, ColumnInfo[] columns) {
        this.tables = tables;
        this.columns = columns;
    }

    /** The scope of the joined rows of two scopes. */
    RowScope join(RowScope right) {
        String[] t = new String[tables.length + right.tables.length];
        ColumnInfo[] c = new ColumnInfo[t.length];
        System.arraycopy(tables, 0, t, 0, tables.length);
        System.arraycopy(right.tables, 0, t, tables.length, right.tables.length);
        System.arraycopy(columns, 0, c, 0, columns.length);
        System.arraycopy(right.columns, 0, c, columns.length, right.columns.length);
        RowScope s = new RowScope(t, c);
        s.outer = outer;
        s.outerRow = outerRow;
        return s;
    }

    /** The index of a column; -1 when absent, -2 when the name is ambiguous. */
    int find(String table, String name) {
        int found = -1;
        for (int i = 0; i < columns.length; i++)
            if (columns[i].getLabel().equalsIgnoreCase(name) && (table == null || table.equalsIgnoreCase(tables[i]))) {
                if (found >= 0) return -2;
                found = i;
            }
        return found;
    }
}
