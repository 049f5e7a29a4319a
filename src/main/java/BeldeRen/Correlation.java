package BeldeRen;

/** The rewrite {@link Context} as sub-query visitors take it. */
public interface Correlation {
    /** The context for visiting sub-query {@code query} of a block visited with {@code outer}. */
    static Correlation nest(Correlation outer, CompositeExpression query) { return outer; }
}
