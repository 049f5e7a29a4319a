package BeldeRen;

/**
 * An engine operation run for a parent statement: it has output columns and takes values, a tag and a record.
 */
public abstract class AbstractOperation {
    protected final ParentOperation parent;
    protected final OperationVariable[] variables;
    protected ColumnInfo[] columns;
    protected String firstValue, secondValue, tag;
    protected RowRecord record;

    protected AbstractOperation(ParentOperation parent, OperationVariable[] variables) {
        this.parent = parent;
        this.variables = variables;
    }

    /** Sets up the output columns. */
    public abstract void initialise();

    public abstract void setFirstValue(String value);
    public abstract void setSecondValue(String value);
    public abstract void setTag(String value);
    public abstract void setRecord(RowRecord record);

    public ColumnInfo[] getColumns() { return columns; }
}
