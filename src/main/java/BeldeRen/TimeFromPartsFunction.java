/*
 * Builds a time-of-day value from hour, minute, second, fraction and precision. Each argument is
 * converted to int with its own error message, ranges are checked, and the fraction is scaled to
 * nanoseconds for the given precision. The result sits on a fixed calendar day with its type set
 * to 2.
 */
package BeldeRen;

/**
 * Implementation of TIMEFROMPARTS(int, int, int, int, precision) function.
 */
public class TimeFromPartsFunction extends AbstractFunction {
	public TimeFromPartsFunction() {
		super("TIMEFROMPARTS", 92, 5, 5);
	}

	@Override
	public Object evaluate(EvalContext context, Object[] args) throws Exception {
		checkArguments(args);

		int hour = 0;

		try {
			hour = objectConverter.asInt(args[0], 0);
		} catch (Exception e) {
			throw ExceptionFactory.create("Function", Messages.get("Hour is not a valid value."), new Object[0]);
		}

		int minute = 0;

		try {
			minute = objectConverter.asInt(args[1], 0);
		} catch (Exception e) {
			throw ExceptionFactory.create("Function", Messages.get("Minutes is not a valid value."), new Object[0]);
		}

		int second = 0;

		try {
			second = objectConverter.asInt(args[2], 0);
		} catch (Exception e) {
			throw ExceptionFactory.create("Function", Messages.get("Seconds is not a valid value."), new Object[0]);
		}

		int fraction = 0;

		try {
			fraction = objectConverter.asInt(args[3], 0);
		} catch (Exception e) {
			throw ExceptionFactory.create("Function", Messages.get("Fraction is not valid."), new Object[0]);
		}

		int precision = 0;
		try {
			precision = objectConverter.asInt(args[4], 0);
		} catch (Exception e) {
			throw ExceptionFactory.create("Function", Messages.get("Precision parameter is not valid."), new Object[0]);
		}

		// Only hour, minute, second and precision are range-checked; the fraction is bounded only
		// by the precision handling below.
		if (hour < 0 || hour > 23) {
			throw ExceptionFactory.create("Function", Messages.get("Value of hour does not fall into the valid range."), new Object[0]);
		}

		if (minute < 0 || minute > 59) {
			throw ExceptionFactory.create("Function", Messages.get("Value of minute does not fall into the valid range."), new Object[0]);
		}

		if (second < 0 || second > 59) {
			throw ExceptionFactory.create("Function", Messages.get("Value of seconds does not fall into the valid range."), new Object[0]);
		}

		if (precision < 0 || precision > 7) {
			throw ExceptionFactory.create("Function", Messages.get("Value of precision does not fall into the valid range."), new Object[0]);
		}

		// The fraction is normalised to precision digits: shorter values are left-padded with
		// zeros, longer ones keep their leading digits, precision 0 drops it. Example: fraction 5,
		// precision 3 becomes '005', so 5 * 10^6 = 5,000,000 ns; fraction 12345, precision 2
		// becomes '12', giving 120,000,000 ns.
		String fractionRaw = "" + fraction;
		if (precision > fractionRaw.length()) {
			for (int num = precision - fractionRaw.length(); num > 0; --num) {
				fractionRaw = "0" + fractionRaw;
			}
		} else if (precision <= 0) {
			fractionRaw = "";
		} else {
			fractionRaw = fractionRaw.substring(0, precision);
		}

		int tempFraction = 0;
		if (!Strings.isNullOrEmpty(fractionRaw)) {
			tempFraction = Integer.parseInt(fractionRaw);
		}

		// The factor 10^(9 - precision) turns precision digits into nanoseconds; precision 7 gives
		// a factor of 100.
		DateUtils value = new DateUtils(1970, 1, 1, hour, minute, second, tempFraction * (int) Math.pow(10, 9 - precision));
		value.setType(2);

		return value;
	}
}
