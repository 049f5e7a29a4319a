package BeldeRen;

/** The rewrite {@link Context} as a visit takes it. */
public interface VisitContext {
}
