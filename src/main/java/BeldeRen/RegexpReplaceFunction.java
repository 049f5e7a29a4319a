/*
 * Implements REGEXP_REPLACE with these arguments: source, pattern, and optional replacement, start
 * position, occurrence and match flags. Text before the start position is copied as is. The
 * pattern is then matched on the rest, and either every match or only the nth is replaced. The
 * replacement text is converted into Java Matcher syntax first, and the flag letters are mapped to
 * Pattern flags.
 */
package BeldeRen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpReplaceFunction extends AbstractFunction {

    public RegexpReplaceFunction() {
        super("REGEXP_REPLACE", 12, 2, 6);
    }

    @Override
    public Object evaluate(EvalContext context, Object[] params) throws Exception {
        checkArguments(params);

        String source = ValueConverter.asString(params[0], null);
        source = Strings.normalize(source);
        String match = ValueConverter.asString(params[1], null);
        // A null or empty source or pattern gives null, not the unchanged source.
        if (Strings.isEmpty(source) || Strings.isEmpty(match)) {
            return null;
        }

        String newValue = "";
        int position = 1;
        // An occurrence of 0 means replace every match; n means replace only the nth.
        int providedOccurrence = 0;
        int matchFlags = 0;
        int argCount = params.length;
        if ((argCount > 2) && (!isNull(params[2]))) {
            newValue = convertReplacement(ValueConverter.asString(params[2], ""));
        }

        if ((argCount > 3) && (!isNull(params[3]))) {
            position = ValueConverter.asInt(params[3], position);
        }

        if ((argCount > 4) && (!isNull(params[4]))) {
            providedOccurrence = ValueConverter.asInt(params[4], providedOccurrence);
        }

        if ((argCount > 5) && (!isNull(params[5]))) {
            String flags = ValueConverter.asString(params[5], "c");
            matchFlags = parseMatchFlags(flags);
        }

        StringBuffer result = new StringBuffer();

        // position is 1-based and may be one past the end. For a 6-character source, position 7 is
        // allowed and position 8 fails.
        if ((position < 1) || (position - 1 > source.length())) {
            throw ExceptionFactory.create("Function", Messages.get("Position is out of range for the expression."), new Object[0]);
        }

        // The prefix goes straight into the output, and matching runs only on the rest. For
        // example, "abcabc" with pattern b, position 3 and replacement X gives "ab" + "caXc" =
        // "abcaXc". Anchors such as ^ then match at the position, not at the start of the source.
        if (position > 1) {
            result.append(source, 0, position - 1);
            source = source.substring(position - 1);
        }

        Pattern pattern = Pattern.compile(match, matchFlags);
        Matcher matcher = pattern.matcher(source);

        int occurrence = 0;

        while (matcher.find()) {
            occurrence++;
            if (((providedOccurrence == 0) || (occurrence == providedOccurrence))) {
                matcher.appendReplacement(result, newValue);
                if (providedOccurrence > 0) {
                    // Once the chosen occurrence is replaced, matching stops, and appendTail
                    // copies the rest of the text unchanged.
                    break;
                }
            } else {
                String testValue = matcher.group();
                // A match before the chosen occurrence is written back quoted, so the text stays
                // as it was even if it contains $ or \.
                matcher.appendReplacement(result, Matcher.quoteReplacement(testValue));
            }
        }

        matcher.appendTail(result);

        return result.toString();
    }

    private String convertReplacement(String newValue) {
        if (Strings.isEmpty(newValue)) {
            return newValue;
        }

        StringBuilder replacement = new StringBuilder();
        int length = newValue.length();

        for (int i = 0; i < length; i++) {
            char c = newValue.charAt(i);

            // Control characters 1 to 8 become group references; character 3 becomes "$3".
            // Character 9 is excluded because it is a tab.
            if (c >= 1 && c <= 9 && c != '\t') {
                replacement.append('$').append((char) ('0' + c));
            } else if (c == '\\' && i + 1 < length) {
                char next = newValue.charAt(i + 1);
                i++;
                // Backslash escapes are consumed in pairs: \n, \t and \r become the control
                // characters themselves, and \0 to \9 become $0 to $9. \\ and any other escaped
                // character become an escaped backslash that Matcher reads as literal, so \q comes
                // out as the text \q.
                switch (next) {
                    case 'n':
                        replacement.append('\n');
                        break;
                    case 't':
                        replacement.append('\t');
                        break;
                    case 'r':
                        replacement.append('\r');
                        break;
                    case '\\':
                        replacement.append("\\\\");
                        break;
                    case '1':
                    case '2':
                    case '3':
                    case '4':
                    case '5':
                    case '6':
                    case '7':
                    case '8':
                    case '9':
                    case '0':
                        replacement.append('$').append(next);
                        break;
                    default:
                        replacement.append("\\\\").append(next);
                }
            } else if (c == '$') {
                // A plain $ is escaped so that Matcher does not treat it as a group reference.
                replacement.append("\\$");
            } else {
                replacement.append(c);
            }
        }
        return replacement.toString();
    }

    private int parseMatchFlags(String flags) throws CommandException {
        if (flags == null) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < flags.length(); i++) {
            char c = flags.charAt(i);
            // Flags add up in order and none of them removes an earlier one. So "c" is a no-op,
            // and "ic" still ignores case. Any letter outside c, i, m, n and x is an error.
            switch (c) {
                case 'i':
                    result |= Pattern.CASE_INSENSITIVE;
                    break;
                case 'c':
                    break;
                case 'm':
                    result |= Pattern.MULTILINE;
                    break;
                case 'n':
                    result |= Pattern.DOTALL;
                    break;
                case 'x':
                    result |= Pattern.COMMENTS;
                    break;
                default:
                    throw ExceptionFactory.create(
                            "Function",
                            Messages.format("Invalid match type character: '{0}'. Valid characters are 'c', 'i', 'm', 'n', 'x'.",
                                    new Object[]{"" + c}), new Object[0]);
            }
        }
        return result;
    }
}
