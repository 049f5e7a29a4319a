package BeldeRen;

/** The rewrite {@link Context} as table rules take it. */
public interface TableHelper {
}
