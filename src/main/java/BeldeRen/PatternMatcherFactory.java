/*
 * Translates option bits 1, 2 and 4 into DOTALL, MULTILINE and CASE_INSENSITIVE, compiles the
 * pattern once, and wraps each input together with its java.util.regex Matcher in a PatternMatch.
 */
package BeldeRen;

import java.util.regex.Pattern;

class PatternMatcherFactory
{
	private int flags = 0;
	private Pattern pattern = null;

	public PatternMatcherFactory(String pattern)
	{
		this(pattern, 0);
	}

	public PatternMatcherFactory(String pattern, int flags)
	{
		this.flags = 0;

		if ((flags & 1) == 1)
		{
			this.flags |= Pattern.DOTALL;
		}
		if ((flags & 2) == 2)
		{
			this.flags |= Pattern.MULTILINE;
		}
		if ((flags & 4) == 4)
		{
			this.flags |= Pattern.CASE_INSENSITIVE;
		}

		this.pattern = Pattern.compile(pattern, this.flags);
	}

	public PatternMatch matcher(String input)
	{
		return new PatternMatch(input, pattern.matcher(input));
	}
}
