package BeldeRen;

/**
 * The result of a statement: a cursor over rows, or the count of rows a change affected.
 */
public abstract class QueryResult {
    /** Prepares the cursor; the cursor is also usable without it. */
    public void open() throws Exception {
    }

    public abstract boolean next() throws Exception;

    /** The value of a column (from 0) of the current row. */
    public abstract Object getValue(int column) throws Exception;

    public abstract ColumnInfo[] getColumns();

    public ColumnInfo[] getSchema() { return getColumns(); }

    public int getColumnCount() { return getColumns().length; }

    /** The rows a change affected; -1 for a query. */
    public abstract long getAffectedRows();

    public void close() throws Exception {
    }
}
