package BeldeRen;

/**
 * Describes a query-processing notice as a message, a client-side-only flag, a cacheable flag and
 * a WarningLevel. A fixed set of shared instances is built once in the static block. The with
 * methods return a changed copy, so no instance, shared or not, is ever modified after
 * construction.
 */
public class QueryWarning {
    public static final QueryWarning CHECK_META_QUERY;
    public static final QueryWarning EMPTY_MEDIUM;
    public static final QueryWarning EMPTY_CLIENT_MEDIUM;
    public static final QueryWarning JOINED_UPDATE_SET;
    public static final QueryWarning EMPTY_CLIENT_HIGH;
    public static final QueryWarning JOIN_QUERY;
    public static final QueryWarning MOCKING_QUERY;
    public static final QueryWarning EMPTY_SERVER_HIGH;
    public static final QueryWarning PENDING_SLICES;
    public static final QueryWarning EMPTY_CLIENT_LOW;
    public static final QueryWarning PUSH_QUERY;
    public static final QueryWarning SUBQUERY;
    public static final QueryWarning SLICE_EXECUTION;
    public static final QueryWarning ASYNC_SLICING;
    public static final QueryWarning SYNC_SLICING;
    public static final QueryWarning SORTING;
    public static final QueryWarning UPDATE_TOP;
    public static final QueryWarning DETAILED_FILTER;
    /**
     * All four fields are final and set only by the constructor.
     */
    private final String message;
    private final boolean clientSideOnly;
    private final boolean cacheable;
    private final WarningLevel level;
    
    static {
        // The EMPTY_ constants carry an empty message and differ only in their flags and level;
        // withMessage gives them text per use while keeping those settings.
        CHECK_META_QUERY = new QueryWarning("Check meta query context", false, false, WarningLevel.LOW);
        EMPTY_MEDIUM = new QueryWarning("", false, false, WarningLevel.MEDIUM);
        EMPTY_CLIENT_MEDIUM = new QueryWarning("", true, true, WarningLevel.MEDIUM);
        // This and the other constants with a message keep it for their lifetime; only a copy can
        // carry different text.
        JOINED_UPDATE_SET = new QueryWarning("Joined UPDATE or UPDATE with SELECT queries in the SET is being executed", true, true, WarningLevel.HIGH);
        EMPTY_CLIENT_HIGH = new QueryWarning("", true, true, WarningLevel.HIGH);
        JOIN_QUERY = new QueryWarning("Executing join query", false, true, WarningLevel.HIGH);
        MOCKING_QUERY = new QueryWarning("Executing mocking query", false, true, WarningLevel.MEDIUM);
        EMPTY_SERVER_HIGH = new QueryWarning("", false, true, WarningLevel.HIGH);
        PENDING_SLICES = new QueryWarning("Look for pending slices", false, false, WarningLevel.LOW);
        EMPTY_CLIENT_LOW = new QueryWarning("", true, true, WarningLevel.LOW);
        PUSH_QUERY = new QueryWarning("Pushing query to data source", false, true, WarningLevel.HIGH);
        SUBQUERY = new QueryWarning("Subquery Execution", false, true, WarningLevel.MEDIUM);
        SLICE_EXECUTION = new QueryWarning("Slice execution", false, true, WarningLevel.MEDIUM);
        ASYNC_SLICING = new QueryWarning("Slicing a bunch of queries asynchronously", false, true, WarningLevel.HIGH);
        SYNC_SLICING = new QueryWarning("Slicing a bunch of queries synchronously", false, true, WarningLevel.HIGH);
        SORTING = new QueryWarning("Sorting", false, true, WarningLevel.HIGH);
        UPDATE_TOP = new QueryWarning("UPDATE pushed to the top data access.", true, true, WarningLevel.LOW);
        DETAILED_FILTER = new QueryWarning("Building detailed filter", false, true, WarningLevel.MEDIUM);
    }
    
    /**
     * Takes any values, including a null message or level, without checks.
     */
    public QueryWarning(final String message, final boolean clientSideOnly, final boolean cacheable, final WarningLevel level) {
        super();
        this.message = message;
        this.clientSideOnly = clientSideOnly;
        this.cacheable = cacheable;
        this.level = level;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    /**
     * Returns a new instance and leaves this one untouched; for example
     * EMPTY_CLIENT_HIGH.withMessage(text) gives a HIGH, client-side-only, cacheable warning with
     * that text.
     */
    public QueryWarning withMessage(final String message) {
        return new QueryWarning(message, this.clientSideOnly, this.cacheable, this.level);
    }
    
    public boolean isClientSideOnly() {
        return this.clientSideOnly;
    }
    
    /**
     * Changes only the client-side flag. There is no matching method for cacheable, so that flag
     * always keeps the value of the instance copied from.
     */
    public QueryWarning withClientSideOnly(final boolean clientSideOnly) {
        return new QueryWarning(this.message, clientSideOnly, this.cacheable, this.level);
    }
    
    public boolean isCacheable() {
        return this.cacheable;
    }
    
    public WarningLevel getLevel() {
        return this.level;
    }
    
    /**
     * Copies the message and both flags, replacing only the level.
     */
    public QueryWarning withLevel(final WarningLevel level) {
        return new QueryWarning(this.message, this.clientSideOnly, this.cacheable, level);
    }
}
