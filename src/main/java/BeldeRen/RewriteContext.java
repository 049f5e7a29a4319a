package BeldeRen;

/** The rewrite {@link Context} as child rewrites take it. */
public interface RewriteContext {
}
