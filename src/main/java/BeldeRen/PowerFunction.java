/*
 * Evaluates POWER as Math.pow over both arguments converted to double, and returns null when
 * either argument is null.
 */
package BeldeRen;

/**
 * The Class PowerFunction.
 */
public class PowerFunction extends AbstractFunction
{

    /**
     * Instantiates a new power function.
     */
    public PowerFunction()
    {
        super("POWER", -99, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] arguments) throws Exception
    {
        validateArguments(arguments);

        if (isNullValue(arguments[0]) || isNullValue(arguments[1]))
            return null;

        // 0 is passed as the conversion fallback; for example (2, 10) gives 1024.0 and (0, -1)
        // gives Infinity.
        return Math.pow(ValueConverter.toDouble(arguments[0], 0d), ValueConverter
                .toDouble(arguments[1], 0d));
    }
}
