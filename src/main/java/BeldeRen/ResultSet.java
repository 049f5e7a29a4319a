/*
 * Keeps a column array and a list of rows in memory and steps through them with an index cursor. A
 * change result has no columns or rows and carries only its affected count.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * A result held in memory.
 */
public class ResultSet extends QueryResult {
    private final ColumnInfo[] columns;
    private final List<Object[]> rows;
    private final long affected;
    /**
     * -1 sits before the first row, so next must be called before getValue.
     */
    private int current = -1;

    public ResultSet(ColumnInfo[] columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
        this.affected = -1;
    }

    /** The result of a change. */
    public ResultSet(long affected) {
        this.columns = new ColumnInfo[0];
        this.rows = new ArrayList<Object[]>();
        this.affected = affected;
    }

    @Override
    public void open() { current = -1; }

    @Override
    public boolean next() { return ++current < rows.size(); }

    @Override
    public Object getValue(int column) {
        // Reading before the first next, or after the last row, throws.
        if (current < 0 || current >= rows.size()) throw new IllegalStateException(Messages.get("No current row."));
        return rows.get(current)[column];
    }

    @Override
    public ColumnInfo[] getColumns() { return columns; }

    @Override
    public long getAffectedRows() { return affected; }

    public List<Object[]> getRows() { return rows; }
}
