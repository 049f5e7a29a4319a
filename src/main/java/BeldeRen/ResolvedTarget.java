/*
 * Answers whether a table has a column, comparing names case-insensitively; a null column array
 * counts as no columns.
 */
package BeldeRen;

/**
 * The columns a block's table has.
 */
public class ResolvedTarget {
    private final ColumnInfo[] columns;

    public ResolvedTarget(ColumnInfo[] columns) { this.columns = columns == null ? new ColumnInfo[0] : columns; }

    public boolean hasColumn(String name) {
        for (ColumnInfo c : columns) if (Strings.equalsIgnoreCase(name, c.getName())) return true;
        return false;
    }
}
