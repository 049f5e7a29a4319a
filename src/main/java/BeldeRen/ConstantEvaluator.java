package BeldeRen;

import java.util.List;

/**
 * Evaluation of constant expressions at rewrite time.
 */
final class ConstantEvaluator {
    /** True for an expression with no column, aggregate or unbound parameter. */
    static boolean isConstant(Expression e, boolean assumedValue) { return e != null && e.isConstant(); }

    /** The value of a constant expression; the UNKNOWN value for NULL. */
    static EvalResult evaluate(Expression e, boolean assumedValue) throws Exception {
        EvalResult r = e.evaluate();
        return r == null || r.isNull() ? EvalResult.undefined() : r;
    }

    static boolean isAggregateFunction(String name) { return Aggregates.isAggregate(name); }

    /** The comparisons joined by one operator. */
    static Predicate combine(List<ComparisonPredicate> comps, LogicalOperator op) {
        Predicate r = null;
        for (ComparisonPredicate c : comps) r = r == null ? c : new BinaryExpression(r, op, c);
        return r;
    }
}
