package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/** The evaluation context of a connection; it starts with no column values. */
public class DefaultEvaluationContext implements EvaluationContext {
    private final Map<String, Object> aliases = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);

    public DefaultEvaluationContext(Connection2 connection, RewriteScope scope, Object row) {
    }

    @Override
    public Map<String, Object> getAliases() { return aliases; }
}
