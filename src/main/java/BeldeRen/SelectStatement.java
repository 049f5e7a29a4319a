package BeldeRen;

/**
 * A query.
 */
public interface SelectStatement {
}
