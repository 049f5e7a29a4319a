package BeldeRen;

/** The rewrite {@link Context} as expression rewrites take it. */
public interface ExprOptions {
}
