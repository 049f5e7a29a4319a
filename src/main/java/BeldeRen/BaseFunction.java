package BeldeRen;

import java.sql.Types;

/**
 * A function over text ({@link StringFunction}): its arguments reach it as strings, its result is a string.
 * Its SQL name is its class name without "Function" (CodeFunction is CODE); it checks its own arguments.
 */
public abstract class BaseFunction extends AbstractFunction {
    protected BaseFunction() {
        super(null, Types.VARCHAR, 0, Integer.MAX_VALUE);
    }

    @Override
    public String getName() { return getClass().getSimpleName().replaceFirst("Function$", "").toUpperCase(); }

    @Override
    public Object evaluate(EvalContext context, Object[] args) throws Exception {
        String[] text = new String[args.length];
        for (int i = 0; i < text.length; i++) text[i] = ValueConverter.asString(args[i], null);
        return ((StringFunction) this).execute(text);
    }
}
