/*
 * A literal expression holding one evaluated result; the static accessors return the shared
 * instances built once at class load, so each call gives back the same object.
 */
package BeldeRen;

/**
 * A constant value; TRUE, FALSE, UNKNOWN and NULL are single instances.
 */
public class Constants extends LiteralExpression {
    private static final Constants TRUE = new Constants(new EvalResult(ValueType.BOOLEAN, Boolean.TRUE));
    private static final Constants FALSE = new Constants(new EvalResult(ValueType.BOOLEAN, Boolean.FALSE));
    private static final Constants UNDEFINED = new Constants(EvalResult.undefined());
    /**
     * NULL carries ValueType.NULL with a null value, which makes it a different instance and
     * result from UNDEFINED, whose result is whatever EvalResult.undefined() gives.
     */
    private static final Constants NULL = new Constants(new EvalResult(ValueType.NULL, null));

    protected final EvalResult result;

    public Constants(EvalResult result) { this.result = result; }

    public Constants(ValueType type, String text) { this(new EvalResult(type, text)); }

    public static Constants trueValue() { return TRUE; }
    public static Constants falseValue() { return FALSE; }
    public static Constants undefinedValue() { return UNDEFINED; }
    public static Constants nullValue() { return NULL; }

    public EvalResult getResult() { return result; }

    @Override
    public EvalResult getValue() { return result; }

    /**
     * An alias set on the expression takes precedence; otherwise the value's text is used, and
     * String.valueOf renders a null value as "null".
     */
    @Override
    public String getName() { return alias != null ? alias : String.valueOf(result.getValue()); }
}
