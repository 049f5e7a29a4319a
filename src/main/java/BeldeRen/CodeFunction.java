package BeldeRen;

public class CodeFunction
	extends BaseFunction
	implements StringFunction
{

	/**
	 * Returns the code of the first char of the argument.
	 *
	 * @param args String[] args[0] is the String whose first char is converted.
	 * @return String the code of the char, or "0" when the argument is null.
	 */
	@Override
	public String execute(String[] args) throws CommandException
	{
		if (args.length != 1) {
			throw ExceptionFactory.create(Strings.nameOf(this), "You must set one parameter.", new Object[0]);
		}
		// An empty string also yields "0", the same result as a first char with code 0, so callers
		// cannot tell these cases apart.
		if (args[0] == null || args[0].isEmpty()) {
			return "0";
		}
		else {
			// This is a single UTF-16 code unit, e.g. "A" gives "65".
			int i = (int) args[0].charAt(0);
			return "" + i;
		}
	}

}
