package BeldeRen;

/** A date keyword's range [start, end). */
public interface DateRange {
    Constants getStart();
    Constants getEnd();
}
