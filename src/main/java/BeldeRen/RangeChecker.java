package BeldeRen;

/**
 * Merges two bounds on one column.
 */
abstract class RangeChecker {
    protected boolean strictOrder, mergeBounds;

    /** The order of two constant bounds (of a column of the given size). */
    Order compare(Expression a, Expression b, int size) {
        if (!(a instanceof Constants) || !(b instanceof Constants)) return Order.NOT_COMPARABLE;
        Object x = ((Constants) a).getResult().getValue(), y = ((Constants) b).getResult().getValue();
        if (x == null || y == null || (x instanceof Number) != (y instanceof Number)) return Order.NOT_COMPARABLE;
        int c = Evaluator.compare(x, y);
        return c < 0 ? Order.LESS : c > 0 ? Order.GREATER : Order.EQUAL;
    }

    /** True when {@code comp1} replaces {@code comp2}; false when {@code comp2} is kept and {@code comp1} dropped. */
    abstract boolean merge(ComparisonPredicate comp1, ComparisonPredicate comp2, int size, LogicalOperator op) throws Exception;
}
