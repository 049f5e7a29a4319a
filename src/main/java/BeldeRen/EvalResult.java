/*
 * Pairs a ValueType with a value and turns string input into the declared type when it is built.
 * The of factory picks the type from the Java class of the value. The as... accessors convert back
 * and take a default for null. format prints decimals without trailing zeros or exponent, and
 * toString, asString, startsWith and substring all go through it.
 */
package BeldeRen;

import java.math.BigDecimal;

/**
 * A typed value.
 */
public class EvalResult {
    private static final EvalResult UNDEFINED = new EvalResult(ValueType.NULL, null);

    private final ValueType type;
    private final Object value;

    public EvalResult(ValueType type, Object value) {
        this.type = type;
        // A NUMBER given "1.50" stores BigDecimal 1.50, and a BOOLEAN given "true" stores
        // Boolean.TRUE; text that is not a number makes new BigDecimal throw NumberFormatException
        // here.
        this.value = type == ValueType.NUMBER && value instanceof String ? new BigDecimal((String) value)
            : type == ValueType.BOOLEAN && value instanceof String ? Boolean.valueOf((String) value) : value;
    }

    /** A value with the connection settings and declared type it was computed under. */
    public EvalResult(ValueType type, Object value, Object settings, Object declaredType) { this(type, value); }

    /** The UNKNOWN truth value. */
    public static EvalResult undefined() { return UNDEFINED; }

    public static EvalResult of(Object value) {
        // The tests run in order and the first match wins; a value of any class not tested is
        // typed STRING.
        ValueType t = value == null ? ValueType.NULL : value instanceof Boolean ? ValueType.BOOLEAN
            : value instanceof Number ? ValueType.NUMBER : value instanceof DateUtils ? ValueType.DATETIME : ValueType.STRING;
        return new EvalResult(t, value);
    }

    public ValueType getType() { return type; }
    public Object getValue() { return value; }
    public boolean isNull() { return value == null; }

    public boolean asBoolean(boolean dflt) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).doubleValue() != 0;
        return value == null ? dflt : Strings.toBoolean(value.toString(), dflt);
    }

    public String asString(String dflt) { return value == null ? dflt : format(); }

    public DateUtils asDate(DateUtils dflt) { return ValueConverter.toDateTime(value, dflt); }

    public boolean startsWith(String prefix) { return value != null && format().startsWith(prefix); }
    public String substring(int from) { return format().substring(from); }

    public String format() {
        // stripTrailingZeros then toPlainString turns 2.500 into "2.5" and 100.00 into "100" with
        // no exponent notation.
        if (value instanceof BigDecimal) return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        return String.valueOf(value);
    }

    @Override
    public String toString() { return format(); }
}
