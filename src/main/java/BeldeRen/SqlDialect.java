package BeldeRen;

/** The rewrite {@link Context} as dialect-dependent rules take it. */
public interface SqlDialect {
}
