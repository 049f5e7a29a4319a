package BeldeRen;

public class PositionFunction extends AbstractFunction {

	public PositionFunction() {
		super("POSITION", 4, 2, 2);
	}

	// Returns the 1-based position of the first argument inside the second one.
	@Override
	public Object evaluate(EvalContext context, Object[] params) throws Exception {
		checkParams(params);
		if (isNull(params[0]) || isNull(params[1])) {
			return null;
		}
		String str = ValueConverter.asString(params[1], null);
		String substr = ValueConverter.asString(params[0], null);

		// The 0-based hit is shifted by one, e.g. a match at index 2 returns 3.
		return TextSearch.indexOf(context.getOptions(), str, substr, 0) + 1;
	}

}
