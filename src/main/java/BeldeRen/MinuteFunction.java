/*
 * Evaluates MINUTE: after the argument count check, a null argument returns null; otherwise the
 * argument is converted to a date-time and its minute returned.
 */
package BeldeRen;

/**
 * MINUTE
 */
public class MinuteFunction extends AbstractFunction {
    public MinuteFunction() {
        super("MINUTE", 4, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args)
            throws Exception {
        checkArgCount(args);
        if (isNull(args[0]))
            return null;

        return ValueConverter.toDateTime(args[0], new DateUtils()).getMinute();
    }
}
