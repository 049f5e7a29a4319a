package BeldeRen;

/** The rewrite {@link Context} as block visitors take it. */
public interface RewriteOptions {
}
