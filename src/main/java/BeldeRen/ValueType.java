package BeldeRen;

/**
 * The type of a value.
 */
public enum ValueType {
    NULL, BOOLEAN, NUMBER, STRING, DATETIME
}
