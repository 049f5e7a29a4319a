/*
 * Wraps a value array and reads its values by column index.
 */
package BeldeRen;

/**
 * A row of values.
 */
public class RowRecord {
    private final Object[] values;

    public RowRecord(Object[] values) { this.values = values; }

    public Object getValue(int column) { return values[column]; }
    public int size() { return values.length; }
}
