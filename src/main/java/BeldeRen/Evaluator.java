/*
 * Walks an expression tree against one row array, dispatching on the node class in eval and
 * returning plain Java values, with null standing for both SQL NULL and UNKNOWN. Column names
 * resolve through a chain of RowScope objects, inner first, so a correlated sub-query can read its
 * outer rows; sub-queries run back through the SelectRunner with the current scope and row.
 * Aggregates read the group field, which must be set before grouped rows are evaluated. The same
 * object is the EvalContext handed to registered functions. Built with a null runner and scope, it
 * evaluates only expressions that need no column and no sub-query.
 */
package BeldeRen;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Evaluates expressions on a row, with SQL's NULL rules: a comparison with NULL is UNKNOWN (null), AND/OR/NOT are
 * three-valued, and a WHERE keeps only TRUE rows.
 */
final class Evaluator implements EvalContext {
    private final SelectRunner runner;
    private final RowScope scope;
    /** The rows of the current group, for aggregates. */
    List<Object[]> group;

    Evaluator(SelectRunner runner, RowScope scope) {
        this.runner = runner;
        this.scope = scope;
    }

    @Override
    public Connection2 getConnection() { return runner == null ? null : runner.connection; }

    /**
     * Answers only "defaultcolumnsize", in any letter case, with 2000; every other name gives
     * null.
     */
    @Override
    public Object get(String name) { return "defaultcolumnsize".equalsIgnoreCase(name) ? Integer.valueOf(2000) : null; }

    @Override
    public boolean isCaseSensitive() { return false; }

    /** True when a condition holds (not FALSE, not UNKNOWN). */
    boolean test(Expression e, Object[] row) throws Exception { return e == null || Boolean.TRUE.equals(truth(eval(e, row))); }

    Object eval(Expression e, Object[] row) throws Exception {
        if (e instanceof Constants) return ((Constants) e).getResult().getValue();
        if (e instanceof ParameterExpression) {
            ParameterExpression p = (ParameterExpression) e;
            // An unbound parameter raises an error instead of evaluating as NULL.
            if (p.getBound() == null) throw ExceptionFactory.create("SQL", "No value was given for the parameter {0}.", p.getParameterName());
            return p.getBound().getValue();
        }
        if (e instanceof NameExpression) return e.getName();
        if (e instanceof ColumnExpression) return column((ColumnExpression) e, row);
        if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            Boolean l = truth(eval(b.getLeft(), row));
            boolean and = b.getOperator() == LogicalOperator.And;
            // Short-circuits when the left side decides: FALSE for AND, TRUE for OR; the right
            // side is then never evaluated, so its sub-queries and errors do not run. Any operator
            // other than And is treated as OR.
            if (l != null && l != and) return l;
            Boolean r = truth(eval(b.getRight(), row));
            if (r != null && r != and) return r;
            // With neither side deciding, any UNKNOWN gives UNKNOWN, else both sides hold the
            // identity value: TRUE AND NULL gives NULL, TRUE AND TRUE gives TRUE.
            return l == null || r == null ? null : and;
        }
        if (e instanceof NotExpression) {
            Boolean b = truth(eval(((NotExpression) e).getOperand(), row));
            return b == null ? null : !b;
        }
        // EXISTS is TRUE when at least one row comes back and is never UNKNOWN.
        if (e instanceof ExistsExpression) return !subQuery(((ExistsExpression) e).getQuery(), row).rows.isEmpty();
        if (e instanceof SubQueryExpression) {
            Rel r = subQuery(((SubQueryExpression) e).getSubQuery(), row);
            if (r.rows.size() > 1) throw ExceptionFactory.create("SQL", "The sub-query returns more than 1 row.");
            // A scalar sub-query yields the first column of its one row, and NULL when it returns
            // no row.
            return r.rows.isEmpty() ? null : r.rows.get(0)[0];
        }
        if (e instanceof ComparisonPredicate) return comparison((ComparisonPredicate) e, row);
        if (e instanceof Block) return call((Block) e, row);
        throw ExceptionFactory.create("SQL", "The expression {0} cannot be evaluated here.", e);
    }

    private Rel subQuery(CompositeExpression q, Object[] row) throws Exception {
        // Without a runner any sub-query is refused, since there is nothing to run it.
        if (runner == null) throw ExceptionFactory.create("SQL", "A sub-query is not a constant.");
        return runner.query(q, scope, row);
    }

    private Object column(ColumnExpression c, Object[] row) throws Exception {
        String table = c instanceof ColumnReference && ((ColumnReference) c).getTable() != null ? ((ColumnReference) c).getTable().getName() : null;
        Object[] r = row;
        // Each outward step moves to the outer scope and its outer row together, so an index found
        // in a scope always indexes that same scope's row.
        for (RowScope s = scope; s != null; r = s.outerRow, s = s.outer) {
            int i = s.find(table, c.getColumnName());
            // find gives -2 for an ambiguous name; any other negative value means not found here,
            // and the next outer scope is tried.
            if (i == -2) throw ExceptionFactory.create("SQL", "The column name '{0}' is ambiguous.", c.getColumnName());
            if (i >= 0) return r[i];
        }
        throw ExceptionFactory.create("SQL", "Unknown column '{0}'.", table == null ? c.getColumnName() : table + "." + c.getColumnName());
    }

    private Object comparison(ComparisonPredicate p, Object[] row) throws Exception {
        Object l = eval(p.getLeft(), row);
        ComparisonOperator op = p.getOperator();
        if (op == ComparisonOperator.IS || op == ComparisonOperator.IS_NOT) {
            Object r = eval(p.getRight(), row);
            boolean same = r == null ? l == null : l != null && compare(l, r) == 0;
            // IS and IS NOT never yield UNKNOWN: NULL IS NULL is TRUE, 5 IS NULL is FALSE, and 5
            // IS 5.0 is TRUE through compare.
            return same == (op == ComparisonOperator.IS);
        }
        // Any other comparison with a NULL left side is UNKNOWN, and its right side is not
        // evaluated.
        if (l == null) return null;
        if (op == ComparisonOperator.IN || op == ComparisonOperator.NOT_IN) {
            boolean sawNull = false;
            if (p.getRight() instanceof SubQueryExpression) {
                for (Object[] r : subQuery(((SubQueryExpression) p.getRight()).getSubQuery(), row).rows) {
                    if (r[0] == null) sawNull = true;
                    else if (compare(l, r[0]) == 0) return op == ComparisonOperator.IN;
                }
            } else {
                // A right side that is no sub-query is taken as a value list, each value evaluated
                // in turn until one matches.
                for (Expression v : ((ValueListOperand) p.getRight()).getValues()) {
                    Object x = eval(v, row);
                    if (x == null) sawNull = true;
                    else if (compare(l, x) == 0) return op == ComparisonOperator.IN;
                }
            }
            // The first match returns at once, so 3 IN (NULL, 3) is TRUE; with no match, a NULL
            // seen makes both IN and NOT IN UNKNOWN: 3 IN (1, NULL) is NULL, while 3 NOT IN (1, 2)
            // is TRUE.
            return sawNull ? null : op == ComparisonOperator.NOT_IN;
        }
        Object r = eval(p.getRight(), row);
        if (r == null) return null;
        switch (op) {
            case LIKE: return like(l, r);
            case NOT_LIKE: return !like(l, r);
            case EQUAL: return compare(l, r) == 0;
            case NOT_EQUAL: return compare(l, r) != 0;
            case SMALLER: return compare(l, r) < 0;
            case BIGGER: return compare(l, r) > 0;
            case SMALLER_EQUAL: return compare(l, r) <= 0;
            // Every operator not named above is compared as greater-or-equal.
            default: return compare(l, r) >= 0;
        }
    }

    /**
     * Turns the pattern into a regular expression: % becomes .*, _ becomes ., and every other
     * character is quoted literally. The match ignores case, must cover the whole value and lets .
     * match line breaks, so 'ab%' matches 'ABC' but not 'xab'.
     */
    private static boolean like(Object value, Object pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toString().toCharArray())
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value.toString()).matches();
    }

    private Object call(Block b, Object[] row) throws Exception {
        if (b.expression() != null) return eval(b.expression(), row);
        String name = b.getFunctionName();
        List<Expression> args = b.getArgs();
        if (Aggregates.isAggregate(name)) {
            // Outside grouped evaluation group is null, so an aggregate is refused.
            if (group == null) throw ExceptionFactory.create("SQL", "The aggregate {0} is not allowed here.", name);
            return Aggregates.compute(b, this, group);
        }
        // args[0] is the CASE operand, or null for a searched CASE, followed by WHEN/THEN pairs
        // and an optional trailing ELSE. With [x, 1, 'a', 'z'] the loop tests the pair at 1 and 2,
        // stops at i = 3, and 'z' is the ELSE; without an ELSE no match gives NULL.
        if (name.equals("CASE")) {
            Object operand = args.get(0) == null ? null : eval(args.get(0), row);
            int i = 1;
            for (; i + 1 < args.size(); i += 2) {
                Object w = eval(args.get(i), row);
                // A searched CASE takes the first WHEN that is TRUE; a simple CASE takes the first
                // WHEN equal to the operand, and NULL on either side never matches.
                if (args.get(0) == null ? Boolean.TRUE.equals(truth(w)) : operand != null && w != null && compare(operand, w) == 0)
                    return eval(args.get(i + 1), row);
            }
            return i < args.size() ? eval(args.get(i), row) : null;
        }
        Object[] values = new Object[args.size()];
        // Every argument is evaluated first, so CAST, operators and registered functions all
        // receive values, not expressions.
        for (int i = 0; i < values.length; i++) values[i] = eval(args.get(i), row);
        if (name.equals("CAST")) return cast(values[0], (String) values[1]);
        if (SqlParser.isOperator(name)) return arithmetic(name, values);
        AbstractFunction f = FunctionRegistry.lookup(name);
        if (f == null) throw ExceptionFactory.create("SQL", "Unknown function '{0}'.", name);
        return f.evaluate(this, values);
    }

    private static Object arithmetic(String op, Object[] v) throws Exception {
        // Any NULL operand makes the whole result NULL.
        for (Object x : v) if (x == null) return null;
        if (v.length == 1) return number(v[0]).negate();
        BigDecimal a = number(v[0]), b = number(v[1]);
        // || always concatenates, and + concatenates when either side is not numeric: 'a' + 1
        // gives "a1", while '2' + 1 gives 3.
        if (op.equals("||") || (op.equals("+") && (a == null || b == null))) return String.valueOf(v[0]) + v[1];
        if (a == null || b == null) throw ExceptionFactory.create("SQL", "The value '{0}' is not a number.", a == null ? v[0] : v[1]);
        switch (op) {
            case "+": return a.add(b);
            case "-": return a.subtract(b);
            case "*": return a.multiply(b);
            // Division covers every remaining operator: a zero divisor yields NULL, otherwise the
            // quotient is rounded to 16 significant digits (DECIMAL64) and rebuilt from its plain
            // text, so 1 / 3 gives 0.3333333333333333.
            default: return b.signum() == 0 ? null : new BigDecimal(a.divide(b, MathContext.DECIMAL64).toPlainString());
        }
    }

    private static Object cast(Object v, String type) throws Exception {
        if (v == null) return null;
        // Drops any length or precision in parentheses before matching, so "decimal(10,2)" is
        // matched as DECIMAL.
        String t = type.toUpperCase().replaceAll("\\(.*", "");
        // Integer types truncate toward zero: 3.9 becomes 3 and -3.9 becomes -3.
        if (t.matches("INT|INTEGER|BIGINT|SMALLINT|TINYINT|LONG|SIGNED|UNSIGNED")) return number(v).setScale(0, BigDecimal.ROUND_DOWN);
        if (t.matches("DECIMAL|NUMERIC|FLOAT|DOUBLE|REAL|MONEY")) return number(v);
        if (t.matches("DATE|DATETIME|TIMESTAMP|TIME")) return ValueConverter.toDateTime(v, null);
        if (t.matches("BIT|BOOL|BOOLEAN")) return truth(v);
        // Any other type name yields text, with decimals written without exponent.
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
    }

    /** SQL truth of a value: null for UNKNOWN. */
    static Boolean truth(Object v) {
        if (v == null || v instanceof Boolean) return (Boolean) v;
        BigDecimal n = number(v);
        // Numbers are TRUE when nonzero; other text goes through Strings.toBoolean with false as
        // its default, so a non-null value never yields UNKNOWN here.
        return n != null ? n.signum() != 0 : Strings.toBoolean(v.toString(), false);
    }

    /** A value as a number, or null when it is not one. */
    static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) return (BigDecimal) v;
        // Float and double go through BigDecimal.valueOf(double), which uses the double's shortest
        // text: 0.1d gives 0.1, but 0.1f gives 0.10000000149011612.
        if (v instanceof Double || v instanceof Float) return BigDecimal.valueOf(((Number) v).doubleValue());
        // Other Number types go through longValue, which drops any fraction they hold.
        if (v instanceof Number) return BigDecimal.valueOf(((Number) v).longValue());
        if (v instanceof Boolean) return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        try {
            // Text is trimmed and parsed; text that does not parse gives null instead of an error.
            return v == null ? null : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Compares two non-null values: as numbers when one is a number, as dates when one is a date, else as text ignoring case. */
    static int compare(Object a, Object b) {
        // A Number or Boolean on either side makes the comparison numeric when both sides convert:
        // true equals 1 and '10' is above 9. Two strings skip this, so '10' and '9' compare as
        // text and '10' comes first.
        if (a instanceof Number || b instanceof Number || a instanceof Boolean || b instanceof Boolean) {
            BigDecimal x = number(a), y = number(b);
            if (x != null && y != null) return x.compareTo(y);
        }
        if (a instanceof DateUtils || b instanceof DateUtils) {
            DateUtils x = ValueConverter.toDateTime(a, null), y = ValueConverter.toDateTime(b, null);
            if (x != null && y != null) return x.toDate().compareTo(y.toDate());
        }
        // The fallback ignores case, so 'abc' equals 'ABC' for =, IN and a simple CASE alike.
        return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
    }
}
