/*
 * Join kinds a JoinSpec carries, including left semi and anti joins.
 */
package BeldeRen;

/**
 * Join kinds.
 */
public enum JoinType {
    INNER, LEFT, RIGHT, FULL, LEFT_SEMI, LEFT_ANTI
}
