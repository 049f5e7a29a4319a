package BeldeRen;

/**
 * STRTODATE SQL function class
 *
 * @see AbstractFunction
 */
public class StrToDateFunction extends AbstractFunction {

    /**
     * Constructor for StrToDateFunction
     */
    public StrToDateFunction() {
        super("STRTODATE", 93, 2, 2);
    }

  /**
   * Evaluate method for STRTODATE function
   *
   * @param context
   *           The SQL context context
   * @param args
   *           The parameter values
   * @return The parsed date, or null if it cannot be parsed
   * @throws Exception
   *           If exception occurs
   */
    @Override
    public Object evaluate(EvalContext context, Object[] args)
            throws Exception {
        checkArgs(args);
        // A null date yields null without looking at the format.
        if (isNull(args[0])) {
            return null;
        }
        String date = ValueConverter.toStr(args[0], "");
        String format = ValueConverter.toStr(args[1], "");
        // Any parse failure yields null rather than an error, so callers cannot tell bad input
        // from a bad format.
        try {
            return DateUtils.parse(date, format);
        } catch (Exception e) {
            return null;
        }
    }
}
