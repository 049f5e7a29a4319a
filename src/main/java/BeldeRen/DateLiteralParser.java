package BeldeRen;

/**
 * Recognizes the date keywords: a call with no arguments named after a range, such as {@code TOMORROW()}.
 */
final class DateLiteralParser {
    static DateRange parse(Block b, QuerySettings settings) {
        if (b.getFunctionName() == null || !b.getArgs().isEmpty()) return null;
        for (AbstractDateRange r : new AbstractDateRange[] {new TomorrowDateRange(settings)})
            if (Strings.equalsIgnoreCase(r.getRangeName(), b.getFunctionName())) return r;
        return null;
    }
}
