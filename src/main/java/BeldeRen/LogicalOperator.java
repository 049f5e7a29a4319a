package BeldeRen;

/**
 * AND / OR.
 */
public enum LogicalOperator {
    And, Or, Unknown
}
