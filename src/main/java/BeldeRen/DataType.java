package BeldeRen;

/** The type of a value. */
public class DataType {
    public final ValueType code;

    public DataType(ValueType code) { this.code = code; }
}
