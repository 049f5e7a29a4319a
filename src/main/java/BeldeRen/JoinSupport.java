package BeldeRen;

/** Join checks. */
final class JoinSupport {
    /** True when the FROM clause lists several items ({@code FROM a, b}). */
    static boolean needsRewrite(SelectBlock s) { return s.getFromList().size() > 1; }
}
