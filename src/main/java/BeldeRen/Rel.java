/*
 * Holds an evaluated relation (its column scope and its row arrays) and turns it into an in-memory
 * ResultSet, giving any column still typed NULL a type taken from its values. The static helpers
 * gather the expressions of a statement tree for callers that walk them. Sub-queries are added as
 * wrappers rather than entered.
 */
package BeldeRen;

import java.sql.Types;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows with their scope.
 */
final class Rel {
    final RowScope scope;
    final List<Object[]> rows;

    Rel(RowScope scope, List<Object[]> rows) {
        this.scope = scope;
        this.rows = rows;
    }

    /**
     * Works on a clone of the scope's column array, so the scope keeps its NULL types. The rows
     * list is shared with the returned ResultSet.
     */
    ResultSet toResult() {
        ColumnInfo[] cols = scope.columns.clone();
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].getSqlType() != Types.NULL) continue;
            int type = Types.VARCHAR;
            // The first non-null value decides the type, except that BIGINT keeps scanning: the
            // values null, 5, 2.5 give BIGINT and then DECIMAL. A column with no non-null value
            // stays VARCHAR.
            for (Object[] r : rows) {
                Object v = r[i];
                if (v == null) continue;
                type = v instanceof Boolean ? Types.BOOLEAN : v instanceof DateUtils ? (((DateUtils) v).getType() == DateUtils.DATE ? Types.DATE : Types.TIMESTAMP) : v instanceof Number
                    ? (v instanceof BigDecimal || v instanceof Double ? Types.DECIMAL : Types.BIGINT)
                    : Types.VARCHAR;
                if (type == Types.BIGINT) continue;
                break;
            }
            // VARCHAR columns get a size of 2000; other types get 0.
            cols[i] = new ColumnInfo(cols[i].getLabel(), type, type == Types.VARCHAR ? 2000 : 0);
        }
        return new ResultSet(cols, rows);
    }

    /** The expressions of a statement and of its FROM items, sub-queries not included. */
    static List<Expression> expressions(Container c) {
        List<Expression> r = new ArrayList<Expression>();
        if (c instanceof CompoundSelect) {
            r.addAll(expressions(((CompoundSelect) c).getLeft()));
            r.addAll(expressions(((CompoundSelect) c).getRight()));
        } else if (c instanceof InsertContainer) {
            for (List<Statement> row : ((InsertContainer) c).getRows()) for (Statement s : row) r.add(s.getValueNode());
        } else {
            for (Statement s : c.getStatements()) r.add(s.getValueNode());
        }
        r.add(c.getWhere());
        if (c instanceof SubqueryContainer) r.add(new SubqueryWrapper(((SubqueryContainer) c).getSourceQuery()));
        if (c instanceof CompositeExpression) {
            CompositeExpression q = (CompositeExpression) c;
            r.add(q.getHaving());
            for (Object g : q.getGroupBy()) r.add((Expression) g);
            for (OrderItem o : q.getOrderBy()) r.add(o.getExpression());
        }
        // FROM items are walked by tables, which follows nested items and join chains and adds
        // each join condition and FROM sub-query.
        for (TableReference t : c.from) tables(t, r);
        return r;
    }

    private static void tables(TableReference t, List<Expression> r) {
        if (t.getSubQuery() != null) r.add(new SubqueryWrapper(t.getSubQuery()));
        if (t.getNested() != null) tables(t.getNested(), r);
        if (t.getJoin() != null) {
            r.add(t.getJoin().getCondition());
            tables(t.getJoin().getNext(), r);
        }
    }
}
