/*
 * Provides the TOMORROW range as two datetime constants: the start is midnight one day ahead of a
 * fresh DateUtils and the end is midnight two days ahead, each converted by the query settings'
 * date converter.
 */
package BeldeRen;

class TomorrowDateRange extends AbstractDateRange
{
    public TomorrowDateRange(final QuerySettings context) {
        super(context);
    }
    
    @Override
    public String getRangeName() {
        return "TOMORROW";
    }
    
    @Override
    public Constants getRangeStart() {
        // Each bound builds its own DateUtils, so start and end come from separate moments.
        // Rebuilding from year, month and day drops the time of day.
        final DateUtils day = new DateUtils();
        day.addDays(1);
        final DateUtils midnight = new DateUtils(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0);
        return new Constants(ValueType.DATETIME, context.getDateConverter().convert(midnight));
    }
    
    @Override
    public Constants getRangeEnd() {
        final DateUtils day = new DateUtils();
        day.addDays(2);
        final DateUtils midnight = new DateUtils(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0);
        return new Constants(ValueType.DATETIME, context.getDateConverter().convert(midnight));
    }
}
