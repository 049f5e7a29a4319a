/*
 * Holds the scalar functions in a map keyed by each function's getName. The static block registers
 * the built-in set when the class loads. register and lookup are synchronized, so functions can be
 * added and found from several threads.
 */
package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * The scalar functions by SQL name.
 */
public final class FunctionRegistry {
    /**
     * CASE_INSENSITIVE_ORDER makes upper, lower and mixed-case spellings of a name find the same
     * entry.
     */
    private static final Map<String, AbstractFunction> FUNCTIONS = new TreeMap<String, AbstractFunction>(String.CASE_INSENSITIVE_ORDER);

    static {
        for (AbstractFunction f : new AbstractFunction[] {new PiFunction(), new TanFunction(), new SignFunction(), new SquareFunction(),
            new PowerFunction(), new RadiansFunction(), new ModuloOperator(), new MinuteFunction(), new LastYearFunction(), new LdmonthFunction(),
            new StrToDateFunction(), new TimeFromPartsFunction(), new RightFunction(), new ReplaceFunction(), new ReplicateFunction(),
            new PositionFunction(), new StartsWithFunction(), new SplitFunction(), new MaskFunction(), new SoundexFunction(),
            new RegexpReplaceFunction(), new StringCompareFunction(), new TextEncodeFunction(), new JsonExtractFunction(), new JsonSumFunction(),
            new RowNumberFunction(), new CodeFunction(), new ConcatFunction(), new CaseFunction("UPPER", true), new CaseFunction("LOWER", false),
            new DateAddFunction("DATEADD", false), new DateAddFunction("DATEDIFF", true)})
            register(f);
    }

    private FunctionRegistry() {
    }

    /**
     * A function whose name is already present replaces the earlier one, so a later register
     * overrides a built-in of the same name.
     */
    public static synchronized void register(AbstractFunction function) { FUNCTIONS.put(function.getName(), function); }

    /**
     * Returns null when no function of that name is registered.
     */
    public static synchronized AbstractFunction lookup(String name) { return FUNCTIONS.get(name); }
}
