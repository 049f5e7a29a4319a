/*
 * Serves both functions, with difference choosing which one runs. DATEDIFF counts units between
 * the second and third arguments, and DATEADD moves the third argument by the second's amount. The
 * unit handling lives in DateUtils.plus and DateUtils.between.
 */
package BeldeRen;

/**
 * Implements `DATEADD(unit, amount, date)` and `DATEDIFF(unit, start, end)`, which the ODBC functions
 * {fn TIMESTAMPADD} and {fn TIMESTAMPDIFF} become; the units are DateFunctionRewriter's (millisecond ... year).
 */
public class DateAddFunction extends AbstractFunction
{
    private final boolean difference;

    public DateAddFunction(String name, boolean difference)
    {
        super(name, difference ? 4 : 93, 3, 3);
        this.difference = difference;
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception
    {
        if (!validateArgs(args, true))
        {
            // Arguments that fail validateArgs give a null result rather than an error.
            return null;
        }
        String unit = ValueConverter.asString(args[0], "");
        // For DATEADD, to is set to from, so the null check below tests only the one date.
        DateUtils from = toDate(context, args[difference ? 1 : 2], null), to = difference ? toDate(context, args[2], null) : from;
        if (from == null || to == null)
        {
            throw ExceptionFactory.create(getName(), "The function {0} needs a date.", getName());
        }
        try
        {
            // An unknown unit such as 'fortnight' makes DateUtils throw IllegalArgumentException,
            // which is rethrown below under the function's name.
            return difference ? (Object) DateUtils.between(unit, from, to) : from.plus(unit, ValueConverter.toLong(args[1], 0));
        }
        catch (IllegalArgumentException e)
        {
            throw ExceptionFactory.create(getName(), Strings.getMessage(e));
        }
    }
}
