package BeldeRen;

public class SplitFunction extends AbstractFunction
{
	public SplitFunction() {
		super("SPLIT", 12, 3, 3);
	}

	// SPLIT(text, separator, index): the index is 1-based; a negative
	// index counts from the end.
	@Override
	public Object evaluate(EvalContext ctx, Object[] operands) throws Exception
	{
		checkOperands(operands);

		if (isNull(operands[0]) || isNull(operands[1]) || isNull(operands[2]))
			return null;

		String text = ValueConverter.toText(operands[0], null);
		String sep = ValueConverter.toText(operands[1], null);

		if (Strings.isNullOrEmpty(sep))
			return null;

		int index = ValueConverter.toInt(operands[2], 1);

		// Only the first separator character is used. With text a,b,c: index 2 gives b, index -1
		// gives c, and indexes 0, 4 and -4 give null.
		String[] strArr = Strings.split(text, sep.charAt(0));
		if (index < 0)
			index = strArr.length + index;
		else
			--index;

		if (index >= 0 && index < strArr.length)
			return strArr[index];
		else
			return null;
	}
}
