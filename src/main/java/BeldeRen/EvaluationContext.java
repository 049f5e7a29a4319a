package BeldeRen;

import java.util.Map;

/** What an evaluation at rewrite time may read: values by column name. */
public interface EvaluationContext {
    Map<String, Object> getAliases();
}
