package BeldeRen;

/**
 * The statement an operation runs for.
 */
public class ParentOperation {
    private final Container query;

    /**
     * The query is fixed here and is not checked for null.
     */
    public ParentOperation(Container query) { this.query = query; }

    public Container getQuery() { return query; }
}
