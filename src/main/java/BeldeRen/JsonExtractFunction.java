/*
 * Implements JSON_EXTRACT, which reads a document from its first argument and returns the part its
 * second argument selects, yielding null instead of an error when the source is null or anything
 * fails.
 */
package BeldeRen;

public class JsonExtractFunction extends AbstractFunction {
    public JsonExtractFunction() {
        super("JSON_EXTRACT", 12, 2, 2);
    }
    
    @Override
    public Object evaluate(final EvalContext context, final Object[] args) throws Exception {
        this.validateArgs(args);
        try {
            JsonDocument document;
            // A ConnectionHelper argument is read directly; any other non-null value is cast to
            // String, so a value of another type fails the cast and ends in the catch below.
            if (args[0] instanceof ConnectionHelper) {
                document = JsonDocument.fromHelper((ConnectionHelper)args[0]);
            }
            else {
                if (args[0] == null) {
                    return null;
                }
                document = JsonDocument.parse((String)args[0]);
            }
            return document.extract((String)args[1]);
        }
        catch (Exception ex) {
            if (context.getConnection() != null && context.getConnection().getLogger() != null) {
                context.getConnection().getLogger().log(3, LogCategory.FUNCTION, "{0}: {1}", "JSON_EXTRACT", Strings.getMessage(ex));
            }
            return null;
        }
    }
}
