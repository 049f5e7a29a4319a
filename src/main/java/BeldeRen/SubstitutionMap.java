package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * Replacements for the nodes of a statement: by default, unqualified columns by name.
 */
class SubstitutionMap {
    private final Map<String, Expression> byName = new TreeMap<String, Expression>(String.CASE_INSENSITIVE_ORDER);

    SubstitutionMap put(String column, Expression value) {
        byName.put(column, value);
        return this;
    }

    /** The replacement of a node, or the node itself. */
    Expression map(Expression e) throws Exception {
        Expression r = StatementRewriter.isUnqualified(e) ? byName.get(((ColumnExpression) e).getColumnName()) : null;
        return r == null ? e : r;
    }
}
