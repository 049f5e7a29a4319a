package BeldeRen;

/**
 * Kinds of statement.
 */
public enum StatementType {
    SELECT, INSERT, UPDATE, DELETE, EXECUTE
}
