/*
 * Implements STARTSWITH. It returns 1 when the first argument begins with the second, 0 when it
 * does not, and null when checkArguments rejects the arguments.
 */
package BeldeRen;

public class StartsWithFunction extends AbstractFunction {

    public StartsWithFunction() {
        super("STARTSWITH", 4, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext context, Object args[]) throws Exception {
        if (!checkArguments(args, true)) {
            return null;
        }
        String arg1 = ValueConverter.asString(args[0], "");
        String arg2 = ValueConverter.asString(args[1], "");
        
        if (context.isCaseSensitive()) {
            return arg1.startsWith(arg2) ? 1 : 0;
        } else {
            // Without case sensitivity, a match after lowercasing both strings or after
            // uppercasing both counts as a match.
            boolean matchedLowerCase = arg1.toLowerCase().startsWith(arg2.toLowerCase());
            boolean matchedUpperCase = arg1.toUpperCase().startsWith(arg2.toUpperCase());
            return (matchedLowerCase || matchedUpperCase) ? 1 : 0;
        }
    }
}
