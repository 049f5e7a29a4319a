package BeldeRen;

/**
 * Implements the `UPPER` and `LOWER` functions, which the ODBC functions {fn UCASE} and {fn LCASE} become.
 */
public class CaseFunction extends AbstractFunction
{
    private final boolean upper;

    public CaseFunction(String name, boolean upper)
    {
        super(name, 12, 1, 1);
        this.upper = upper;
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception
    {
        validateArgs(args);
        String text = ValueConverter.asString(args[0], null);
        return text == null ? null : upper ? text.toUpperCase() : text.toLowerCase();
    }
}
