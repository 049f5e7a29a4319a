/*
 * MASK replaces the middle of a string with a single mask character and leaves start leading and
 * end trailing characters visible. For example, "1234567890" with '*', start 2 and end 3 gives a
 * mask length of 10 - 3 - 2 = 5 and the result "12*****890". A null or empty value or mask
 * character returns null, and when start plus end covers the whole string the value comes back
 * unchanged.
 */
package BeldeRen;

public class MaskFunction extends AbstractFunction
{
	public MaskFunction()
	{
		super("MASK", 12, 2, 4);
	}

	@Override
    public Object evaluate(EvalContext evaluator, Object[] args) throws Exception
	{
		validateArgs(args);
		if (isNull(args[0]) || isNull(args[1]))
		{
			return null;
		}

		String cleartext = converter.asString(args[0], null);
		if (Strings.isNullOrEmpty(cleartext))
		{
			return null;
		}

		String maskWith = converter.asString(args[1], null);
		if (Strings.isNullOrEmpty(maskWith))
		{
			return null;
		}
		else if (maskWith.length() > 1)
		{
			throw ExceptionFactory.create("Function", Messages.get("The value for mask_character must be a single character"), new Object[0]);
		}

		int start = 0;
		if (args.length > 2)
		{
			start = converter.asInt(args[2], 0);
			if (start < 0)
			{
				throw ExceptionFactory.create("Function", Messages.format("You must provide a positive number for {0} index.", new Object[]{"start"}), new Object[0]);
			}
		}

		int end = 0;
		if (args.length > 3)
		{
			end = converter.asInt(args[3], 0);
			if (end < 0)
			{
				throw ExceptionFactory.create("Function", Messages.format("You must provide a positive number for {0} index.", new Object[]{"end"}), new Object[0]);
			}
		}

		// What remains of the value after the start and end indices are applied.
		int maskLength = cleartext.length() - end - start;
		// This check also covers a start or end beyond the string's length, so substring is never
		// called with an out-of-range index.
		if (maskLength < 1)
		{
			return cleartext;
		}

		StringBuilder result = new StringBuilder(cleartext.substring(0, start));
		for (int i = 0; i < maskLength; i++)
		{
			result.append(maskWith);
		}
		if (end > 0)
		{
			result.append(cleartext.substring(cleartext.length() - end));
		}
		return result.toString();
	}
}
