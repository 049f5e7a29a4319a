package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * The scalar functions by SQL name.
 */
public final class FunctionRegistry {
    private static final Map<String, AbstractFunction> FUNCTIONS = new TreeMap<String, AbstractFunction>(String.CASE_INSENSITIVE_ORDER);

    private FunctionRegistry() {
    }

    public static synchronized void register(AbstractFunction function) { FUNCTIONS.put(function.getName(), function); }

    public static synchronized AbstractFunction lookup(String name) { return FUNCTIONS.get(name); }
}
