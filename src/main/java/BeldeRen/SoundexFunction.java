/*
 * Computes a four-character SOUNDEX code: the upper-cased first letter followed by up to three
 * digits from the letter groups, padded with zeros.
 */
package BeldeRen;

/**
 * SOUNDEX
 */
public class SoundexFunction extends AbstractFunction {
    public SoundexFunction() {
        super("SOUNDEX", 12, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] args)
            throws Exception {
        if (!validateArgs(args, true))
            return null;
        // A failed argument check returns null, and an empty string maps straight to 0000.
        if (args[0] instanceof String
                && ((String) args[0]).length() == 0)
            return "0000";

        String value = ValueConverter.asString(args[0], null)
                .toUpperCase();

        String result = "" + value.charAt(0);
        char last = 0;
        for (int i = 0; i < value.length() && result.length() < 4; i++) {
            String before = result;
            switch (value.charAt(i)) {
                case 'B':
                case 'F':
                case 'P':
                case 'V':
                    result += '1';
                    break;
                case 'C':
                case 'G':
                case 'J':
                case 'K':
                case 'Q':
                case 'S':
                case 'X':
                case 'Z':
                    result += '2';
                    break;
                case 'D':
                case 'T':
                    result += 3;
                    break;
                case 'L':
                    result += 4;
                    break;
                case 'M':
                case 'N':
                    result += 5;
                    break;
                case 'R':
                    result += 6;
                    break;
                default:
            }
            // The code is the digit just appended, the previous code for H and W so they do not
            // split duplicates, and 0 for other letters; a repeat of the last code, or the first
            // letter's own code, is removed again, e.g. ROBERT gives R, skips O, adds 1, 6, 3 and
            // stops at R163.
            char code = result.length() > before.length() ? result.charAt(before.length()) : "HW".indexOf(value.charAt(i)) >= 0 ? last : 0;
            if (i == 0 || code == last) result = before;
            last = code;
        }

        while (result.length() < 4)
            result += '0';

        return result;
    }
}
