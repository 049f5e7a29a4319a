/*
 * Recognises the five aggregate names, detects whether an expression tree calls one, and folds a
 * group's rows into one value. The Evaluator does the per-row evaluation, the conversion to
 * BigDecimal and the comparisons.
 */
package BeldeRen;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The aggregate functions COUNT, SUM, MIN, MAX and AVG.
 */
final class Aggregates {
    private Aggregates() {
    }

    static boolean isAggregate(String name) {
        return name != null && ("COUNT".equalsIgnoreCase(name) || "SUM".equalsIgnoreCase(name) || "MIN".equalsIgnoreCase(name)
            || "MAX".equalsIgnoreCase(name) || "AVG".equalsIgnoreCase(name));
    }

    /** True when an expression holds an aggregate (not counting sub-queries). */
    static boolean contains(Expression e) throws Exception {
        if (e == null) return false;
        if (e instanceof Block && isAggregate(((Block) e).getFunctionName()) && ((Block) e).expression() == null) return true;
        boolean[] found = {false};
        // A one-element array carries the result out of the lambda, which cannot assign a local;
        // each child is returned unchanged.
        e.mapChildren(x -> { found[0] |= contains(x); return x; });
        return found[0];
    }

    /** Computes aggregate {@code call} over the rows of a group. */
    static Object compute(Block call, Evaluator ev, List<Object[]> group) throws Exception {
        String name = call.getFunctionName().toUpperCase();
        if (call.getArgs().size() != 1) throw ExceptionFactory.create("SQL", "The function {0} takes 1 argument.", name);
        Expression arg = call.getArgs().get(0);
        boolean star = arg instanceof ColumnExpression && "*".equals(((ColumnExpression) arg).getColumnName());
        Set<Object> distinct = "DISTINCT".equalsIgnoreCase(call.getQualifier()) ? new LinkedHashSet<Object>() : null;
        long count = 0;
        BigDecimal sum = null;
        Object best = null;
        for (Object[] row : group) {
            // COUNT(*) sees TRUE for each row, so it counts rows, while other calls skip null
            // values.
            Object v = star ? Boolean.TRUE : ev.eval(arg, row);
            if (v == null) continue;
            // Numbers lose their trailing zeros before the DISTINCT test, so 1.0 and 1 count once.
            if (distinct != null && !distinct.add(v instanceof Number ? Evaluator.number(v).stripTrailingZeros() : v)) continue;
            count++;
            if (name.equals("SUM") || name.equals("AVG")) {
                BigDecimal n = Evaluator.number(v);
                if (n == null) throw ExceptionFactory.create("SQL", "The value '{0}' is not a number.", v);
                sum = sum == null ? n : sum.add(n);
            } else if (best == null || Evaluator.compare(v, best) * (name.equals("MIN") ? -1 : 1) > 0) best = v;
        }
        // An empty or all-null group gives 0 for COUNT and null for the others. AVG of 1, 2, 2 is
        // 5/3 rounded to 16 digits: 1.666666666666667.
        switch (name) {
            case "COUNT": return count;
            case "SUM": return sum;
            case "AVG": return sum == null ? null : sum.divide(BigDecimal.valueOf(count), MathContext.DECIMAL64);
            default: return best;
        }
    }
}
