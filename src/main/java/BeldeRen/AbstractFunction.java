/*
 * Holds a SQL function's name, result type and allowed argument counts, with shared checks that
 * evaluate implementations can call on their arguments. checkArgs is the single count check, and
 * the other check and null-test names call it or isNull without change.
 */
package BeldeRen;

/**
 * A scalar SQL function: its name, result type (java.sql.Types), argument counts and evaluation.
 */
public abstract class AbstractFunction {
    /**
     * Both fields hold the same ValueConverter instance.
     */
    protected final ValueConverter objectConverter = ValueConverter.getInstance(), converter = objectConverter;
    private final String name;
    private final int sqlType, minArgs, maxArgs;

    protected AbstractFunction(String name, int sqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.sqlType = sqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public abstract Object evaluate(EvalContext context, Object[] args) throws Exception;

    public String getName() { return name; }
    public int getType() { return sqlType; }
    public int getMinArgs() { return minArgs; }
    public int getMaxArgs() { return maxArgs; }
    public boolean isAggregate() { return false; }

    /** Fails unless the argument count is within the function's bounds. */
    protected void checkArgs(Object[] args) throws CommandException {
        // A null args array counts as zero arguments.
        int n = args == null ? 0 : args.length;
        // Example: with bounds 1 and 3, four arguments give "takes 1 to 3 arguments"; when both
        // bounds are equal, the single-count message is used.
        if (n < minArgs || n > maxArgs)
            throw ExceptionFactory.create(name, minArgs == maxArgs ? "The function {0} takes {1} argument(s)."
                : "The function {0} takes {1} to {2} arguments.", name, minArgs, maxArgs);
    }

    /**
     * Each of these names checks the count exactly as checkArgs does.
     */
    protected void checkArguments(Object[] args) throws CommandException { checkArgs(args); }
    protected void validateArgs(Object[] args) throws CommandException { checkArgs(args); }
    protected void checkArgumentCount(Object[] args) throws CommandException { checkArgs(args); }
    protected void checkArgCount(Object[] args) throws CommandException { checkArgs(args); }
    protected void checkParams(Object[] args) throws CommandException { checkArgs(args); }
    protected void checkOperands(Object[] args) throws CommandException { checkArgs(args); }
    protected void validateArguments(Object[] args) throws CommandException { checkArgs(args); }

    /** Checks the argument count; with {@code nonNull}, false when an argument is NULL. */
    protected boolean validateArgs(Object[] args, boolean nonNull) throws CommandException {
        checkArgs(args);
        // The count is checked first, so a wrong count throws rather than returning false.
        if (nonNull) for (Object a : args) if (isNull(a)) return false;
        return true;
    }

    protected boolean checkArguments(Object[] args, boolean nonNull) throws CommandException { return validateArgs(args, nonNull); }
    protected boolean hasValidParams(Object[] args, boolean nonNull) throws CommandException { return validateArgs(args, nonNull); }

    protected boolean isNull(Object value) { return value == null; }
    protected boolean isNullValue(Object value) { return isNull(value); }
    protected boolean isNullArg(Object value) { return isNull(value); }

    /** A double result; NaN and infinities are NULL. */
    protected Object toResult(double value) { return Double.isNaN(value) || Double.isInfinite(value) ? null : value; }

    /**
     * The evaluation context is not used; both the conversion and the fallback dflt are handled by
     * ValueConverter.toDateTime.
     */
    protected DateUtils toDate(EvalContext context, Object value, DateUtils dflt) { return ValueConverter.toDateTime(value, dflt); }
}
