/*
 * Tells whether any select-list item's value holds an aggregate, and stops at the first one found.
 */
package BeldeRen;

/** Select-list checks. */
final class ClauseChecker {
    static boolean hasAggregate(ConditionList<Statement> items) throws Exception {
        for (Statement s : items) if (Aggregates.contains(s.getValueNode())) return true;
        return false;
    }
}
