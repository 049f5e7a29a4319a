/*
 * Lists the twelve comparison operators a predicate can carry; each keeps its SQL text, which
 * toString returns, such as "<>" for NOT_EQUAL.
 */
package BeldeRen;

/**
 * Comparison operators; toString gives the SQL text.
 */
public enum ComparisonOperator {
    EQUAL("="), NOT_EQUAL("<>"), SMALLER("<"), BIGGER(">"), SMALLER_EQUAL("<="), BIGGER_EQUAL(">="),
    IS("IS"), IS_NOT("IS NOT"), IN("IN"), NOT_IN("NOT IN"), LIKE("LIKE"), NOT_LIKE("NOT LIKE");

    private final String text;
    ComparisonOperator(String text) { this.text = text; }

    @Override
    public String toString() { return text; }
}
