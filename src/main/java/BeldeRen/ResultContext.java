package BeldeRen;

/** The rewrite {@link Context} as criteria rules take it. */
public interface ResultContext {
}
