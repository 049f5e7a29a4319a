package BeldeRen;

/** The rewrite {@link Context} as output rules take it. */
public interface RewriteOutput {
}
