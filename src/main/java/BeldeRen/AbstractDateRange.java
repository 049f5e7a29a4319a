package BeldeRen;

/**
 * A date keyword such as {@code TOMORROW()}, and the range of date-times it denotes.
 */
abstract class AbstractDateRange implements DateRange {
    protected final QuerySettings context;

    protected AbstractDateRange(QuerySettings context) { this.context = context; }

    public abstract String getRangeName();
    public abstract Constants getRangeStart();
    public abstract Constants getRangeEnd();

    @Override
    public Constants getStart() { return getRangeStart(); }

    @Override
    public Constants getEnd() { return getRangeEnd(); }
}
