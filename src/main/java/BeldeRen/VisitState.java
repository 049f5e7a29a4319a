package BeldeRen;

/** The rewrite {@link Context} as a visit takes it. */
public interface VisitState {
    /** The state for a visit of {@code root} outside a rewrite run. */
    static VisitState of(Container root) { return new Context(null, root); }
}
