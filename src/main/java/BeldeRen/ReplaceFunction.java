/*
 * Null in any argument, or an empty source string, gives null; an empty search string returns the
 * source as is; otherwise Strings.replace substitutes the third argument.
 */
package BeldeRen;

/**
 * Implementation of REPLACE(string, old, new) function.
 */
public class ReplaceFunction extends AbstractFunction {
	public ReplaceFunction() {
		super("REPLACE", 12, 3, 3);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkArguments(args);

		if (isNull(args[0]) || isNull(args[1]) || isNull(args[2])) {
			return null;
		}

		String str = objectConverter.asString(args[0], null);
		// Example: REPLACE('', 'a', 'b') yields null, not an empty string.
		if (Strings.isNullOrEmpty(str)) {
			return null;
		}

		String oldValue = objectConverter.asString(args[1], null);
		// Example: REPLACE('abc', '', 'x') returns 'abc'.
		if (Strings.isNullOrEmpty(oldValue)) {
			return str;
		}

		return Strings.replace(str, oldValue, objectConverter.asString(args[2], null));
	}
}
