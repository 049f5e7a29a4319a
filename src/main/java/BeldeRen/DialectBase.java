package BeldeRen;

/** The base of the delimiter dialects; it keeps no settings of its own, so there is nothing common to copy. */
public class DialectBase {
    protected void copyCommon(DialectBase other) {
    }
}
