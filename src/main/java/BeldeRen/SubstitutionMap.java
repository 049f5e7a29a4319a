package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * Replacements for the nodes of a statement: by default, unqualified columns by name.
 */
class SubstitutionMap {
    private final Map<String, Expression> byName = new TreeMap<String, Expression>(String.CASE_INSENSITIVE_ORDER);
    private final DateUtils now = new DateUtils();

    SubstitutionMap put(String column, Expression value) {
        byName.put(column, value);
        return this;
    }

    /**
     * The replacement of a node, or the node itself. Built in are SQL's date-time keywords, which read as columns:
     * CURRENT_DATE, CURRENT_TIME and CURRENT_TIMESTAMP are their values when the map was made, named after them.
     */
    Expression map(Expression e) throws Exception {
        String name = StatementRewriter.isUnqualified(e) ? ((ColumnExpression) e).getColumnName().toUpperCase() : "";
        Expression r = byName.get(name);
        String pattern = name.equals("CURRENT_DATE") ? "yyyy-MM-dd" : name.equals("CURRENT_TIME") ? "HH:mm:ss" : name.equals("CURRENT_TIMESTAMP") ? "yyyy-MM-dd HH:mm:ss" : null;
        if (r == null && pattern != null)
            r = (Expression) new Constants(name.equals("CURRENT_TIME") ? ValueType.STRING : ValueType.DATETIME, now.format(pattern)).setAlias(e.hasAlias() ? e.getAlias() : name);
        return r == null ? e : r;
    }
}
