package BeldeRen;

/**
 * Class to represent the PI SQL function
 *
 * @see AbstractFunction
 */
public class PiFunction extends AbstractFunction {

    public PiFunction() {
        super("PI", 8, 0, 0);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        // Returns Math.PI once checkArgs accepts args; no argument value is read.
        checkArgs(args);
        return Math.PI;
    }
}
