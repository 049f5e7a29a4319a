package BeldeRen;

public class SignFunction extends AbstractFunction {
    public SignFunction() {
        super("SIGN", 4, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext ctx, Object[] args) throws Exception {
        checkArgs(args);
        if (isNull(args[0])) {
            return null;
        }

        // A null argument yields null. Otherwise the result is the integer -1, 0 or 1; NaN
        // compares neither zero nor negative, so it gives 1.
        double d = ValueConverter.toDouble(args[0], 1D);
        if (d == 0) {
            return 0;
        }

        return d < 0 ? -1 : 1;
    }
}
