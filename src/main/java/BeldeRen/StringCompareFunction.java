package BeldeRen;

/**
 * Compares two values as strings, with an optional third argument choosing case sensitivity.
 */
public class StringCompareFunction extends AbstractFunction {

    public StringCompareFunction() {
        super("STRING_COMPARE", 4, 2, 3);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] arguments)
            throws Exception {

        checkArguments(arguments);
        boolean bIsCaseSensitive = false;
        if (arguments.length > 2) {
            // The third argument is read as a boolean, falling back to false, so comparison is
            // case-insensitive by default.
            bIsCaseSensitive = Strings.toBoolean(ValueConverter.asString(arguments[2], null), false);
        }

        // Nulls sort after any value: (null, "a") gives 1, ("a", null) gives -1, and two nulls
        // give 0.
        if ((isNull(arguments[0])) && (!isNull(arguments[1]))) {
            // Null values goes at the end.
            return 1;
        } else if ((!isNull(arguments[0])) && (isNull(arguments[1]))) {
            return -1;
        } else if ((isNull(arguments[0])) && (isNull(arguments[1]))) {
            return 0;
        }

        if (bIsCaseSensitive) {
            return Strings.compare(ValueConverter.asString(arguments[0], ""), ValueConverter.asString(arguments[1], ""), true);
        }
        
        return Strings.compare(ValueConverter.asString(arguments[0], ""), ValueConverter.asString(arguments[1], ""), false);
    }
}
