package BeldeRen;

/**
 * Implements the `SQUARE` function for taking the square of a specified number.
 */
public class SquareFunction extends AbstractFunction
{
    /**
     * Creates a new SquareFunction instance.
     */
    public SquareFunction()
    {
        // The name SQUARE is passed on together with the fixed numbers its base class takes.
        super("SQUARE", 8, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception
    {
        validateArgs(args);
        // A null argument yields null rather than 0.
        if (isNullArg(args[0]))
        {
            return null;
        }

        // Converted to double with 0.0 as the fallback, so 3 yields 9.0.
        double value = ValueConverter.toDouble(args[0], 0.0);
        return value * value;
    }
}
