package BeldeRen;

/**
 * ORDER BY direction.
 */
public enum SortDirection {
    ASC, DESC
}
