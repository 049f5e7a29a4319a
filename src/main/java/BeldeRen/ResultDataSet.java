package BeldeRen;

import java.util.Date;
import java.util.Vector;

/**
 * Defines a set of records.
 *
 */
class ResultDataSet extends BaseMarker
{
    private ColumnInfo[] columns;
    private Vector rows;
    /**
     * Only setStreamed changes this flag. It is independent of isStreaming, which depends on rows
     * and stream.
     */
    private boolean streamed;

    private String tableName;
    private boolean forwardOnly = false;
    private ResultStream stream;

    /**
     * Creates an empty ResultDataSet.
     */
    public ResultDataSet(String tableName, ColumnInfo[] columns)
    {
        this.tableName = tableName;
        this.columns = columns;
        this.rows = new Vector();
        this.streamed = false;
    }

    /**
     * Creates a one-row ResultDataSet.
     */
    public ResultDataSet(String tableName, ColumnInfo[] columns, ApiClient row)
    {
        this.tableName = tableName;
        this.columns = columns;
        this.rows = new Vector();
        this.rows.add(row);
        this.streamed = false;
    }

    /**
     * Creates a ResultDataSet from an existing rowset that is not streamed
     */
    public ResultDataSet(String tableName, ColumnInfo[] columns, Vector rows)
    {
        this.tableName = tableName;
        this.columns = columns;
        // The vector is kept by reference, so later changes by the caller show up here.
        this.rows = rows;
        this.streamed = false;
    }

    /**
     * Creates a streamed ResultDataSet without a table name.
     */
    public ResultDataSet(boolean forwardOnly, ColumnInfo[] columns, ResultStream stream)
    {
        this.tableName = null;
        // Only this constructor sets forwardOnly; every other instance is not forward-only.
        this.forwardOnly = forwardOnly;
        this.columns = columns;
        this.rows = null;
        this.stream = stream;
        this.streamed = false;
    }

    /**
     * Creates a streamed ResultDataSet
     */
    public ResultDataSet(String tableName, ColumnInfo[] columns, ResultStream stream)
    {
        this.tableName = tableName;
        this.columns = columns;
        this.rows = null;
        this.stream = stream;
        this.streamed = false;
    }

    /**
     * Get a reference to the stream.
     */
    public ResultStream getStream()
    {
        return this.stream;
    }

    public void close()
    {
        if (stream != null)
        {
            try
            {
                // Close failures are ignored, and the fields are cleared regardless.
                stream.close();
            }
            catch (Exception ex)
            {
            }
        }

        this.columns = null;
        this.rows = null;
        this.stream = null;
    }

    public boolean isStreaming()
    {
        // True only for a stream-backed set that has not been closed.
        return this.rows == null && this.stream != null;
    }

    /**
     * Moves to the next row in the stream.
     *
     * @return True if there are more rows; otherwise false.
     * @throws Exception if an error occurs.
     */
    public boolean moveNext() throws Exception
    {
        if (this.isStreaming())
        {
            // Row-backed and closed sets always report no next row.
            return this.stream.next();
        }

        return false;
    }

    public String getTableName()
    {
        return this.tableName;
    }

    /**
     * Gets a value indicating whether the data set is forward only.
     *
     * @return `true` If the data set is forward only, otherwise `false`.
     */
    public boolean isForwardOnly()
    {
        return this.forwardOnly;
    }

    /**
     * Gets a value indicating whether the data set is being streamed.
     *
     * @return `true` if the data set is being streamed, otherwise
     * `false`.
     */
    public boolean isStreamed()
    {
        return this.streamed;
    }

    /**
     * Sets a value indicating whether the data set is being streamed.
     *
     * @param value `true` if the data set is being streamed,
     *              otherwise `false`.
     */
    public void setStreamed(boolean value)
    {
        this.streamed = value;
    }

    public int getColumnCount()
    {
        return columns.length;
    }

    public int getRowCount()
    {
        // Stream-backed and closed sets report 0 rows.
        if (this.rows == null)
        {
            return 0;
        }

        return this.rows.size();
    }

    public Object getStreamValue(int index) throws Exception
    {
        return this.stream.getValue(index);
    }

    /**
     * Gets the column information for the specified column index.
     *
     * @param index The column index.
     * @return A ColumnInfo instance.
     */
    public ColumnInfo getColumn(int index)
    {
        return this.columns[index];
    }

    /**
     * Gets a formatted string field from the specified row and column.
     *
     * @param row    The row number, or `-1` to use the stream.
     * @param column The column number.
     */
    public String getString(int row, int column) throws DataSetException
    {
        // -1 reads the current row of the stream instead of a stored row.
        if (row == -1)
        {
            // Reading streamed data
            return this.getStreamString(column);
        }
        else
        {
            return this.getRowString(row, column, true);
        }
    }

    private String getStreamString(int column) throws DataSetException
    {
        if (!this.isStreaming())
        {
            throw new DataSetException(3, Messages.format("The stream mode is expected."));
        }

        if (column < -1 || column >= this.getColumnCount())
        {
            throw new DataSetException(3, Messages.format("The index '{0}' is out of range.", column));
        }

        try
        {
            ColumnInfo info = this.columns[column];
            int type = info.getType();

            // These types are read as objects and formatted by formatValue. 2014 takes
            // formatValue's default date-time pattern.
            switch (type)
            {
                case 91: // Date
                case 92: // Time
                case 93: // Date time
                case 2014:
                {
                    Object value = readStreamObject(this.stream, column);
                    return formatValue(type, value);
                }

                default:
                {
                    // General case: read a string value
                    String text = readStreamString(this.stream, column);

                    return ValueConverter.convert(info.getType(), text);
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a stream error or a non-string value, becomes
            // DataSetException code 3 carrying the stack trace text.
            throw new DataSetException(3, Strings.stackTrace(ex));
        }
    }

    private String getRowString(int row, int column, boolean format) throws DataSetException
    {
        if (row < -1 || row >= this.getRowCount())
        {
            throw new DataSetException(3, Messages.format("The index '{0}' is out of range.", row));
        }

        if (column < -1 || column >= this.getColumnCount())
        {
            throw new DataSetException(3, Messages.format("The index '{0}' is out of range.", column));
        }

        ApiClient record = (ApiClient)this.rows.get(row);
        ColumnInfo info = this.columns[column];
        // A missing row or column description yields null, not an error.
        if (record == null || info == null) return null;

        try
        {
            String value = record.getField(info.getName());
            // getString always passes true, so the value is always converted there.
            if (!format) return value;

            return ValueConverter.convert(info.getType(), value);
        }
        catch (RuntimeException ex)
        {
            // Runtime failures while reading or converting yield null.
            return null;
        }
    }

    /**
     * Reads a field value from the underlying stream.
     *
     * @param stream The stream to read.
     * @param column The column number.
     */
    private static Object readStreamObject(ResultStream stream, int column) throws Exception
    {
        return stream.getValue(column);
    }

    /**
     * Reads a field from the underlying stream as a string.
     *
     * @param stream The stream to read.
     * @param column The column number.
     */
    private static String readStreamString(ResultStream stream, int column) throws Exception
    {
        // The value is requested as VARCHAR and then cast to String.
        return (String)stream.getTypedValue(column, java.sql.Types.VARCHAR);
    }

    private static String formatValue(int type, Object field)
    {
        if (field == null)
        {
            return null;
        }

        DateUtils date;
        // A DateUtils value is used as it is and a java.util.Date is wrapped. Anything else
        // formats to null.
        if (field instanceof DateUtils)
        {
            date = (DateUtils)field;
        }
        else if (field instanceof Date)
        {
            date = new DateUtils((Date)field);
        }
        else return null;

        switch (type)
        {
            case 91: // Date
                return Formats.DateFormats.format(date, "yyyy-MM-dd");
            case 92: // Time
                return Formats.DateFormats.format(date, "HH:mm:ss");
            default: // Date time
                return Formats.DateFormats.format(date, "yyyy-MM-dd HH:mm:ss");
        }
    }
}
