package BeldeRen;

/**
 * What a function sees of the statement run that calls it.
 */
public interface EvalContext {
    Connection2 getConnection();

    /** A setting of the run, e.g. "defaultcolumnsize" (an Integer). */
    Object get(String name);

    boolean isCaseSensitive();

    /** The settings a text search follows (case sensitivity). */
    default EvalContext getOptions() { return this; }
}
