package BeldeRen;

/** The rewrite {@link Context} as FROM rules take it. */
public interface FromItems {
}
