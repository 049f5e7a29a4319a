package BeldeRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs queries: asks the connection for each table's rows (passing down the conditions on that table), then joins,
 * filters, groups, orders and pages them.
 */
final class SelectRunner {
    final Connection2 connection;

    SelectRunner(Connection2 connection) { this.connection = connection; }

    Rel query(CompositeExpression q, RowScope outer, Object[] outerRow) throws Exception {
        // Anything that is not a CompoundSelect is taken to be a SelectBlock.
        if (!(q instanceof CompoundSelect)) return block((SelectBlock) q, outer, outerRow);
        CompoundSelect u = (CompoundSelect) q;
        Rel l = query(u.getLeft(), outer, outerRow), r = query(u.getRight(), outer, outerRow);
        // Only the column counts are compared; the result takes the left side's names and types.
        if (l.scope.columns.length != r.scope.columns.length) throw ExceptionFactory.create("SQL", "The queries of a UNION have different column counts.");
        List<Object[]> rows = new ArrayList<Object[]>(l.rows);
        rows.addAll(r.rows);
        List<Object[]> keys = new ArrayList<Object[]>();
        // These keys only fill the list to size: page recomputes them from the output rows of a
        // compound.
        for (Object[] row : rows) keys.add(row);
        // Duplicates are removed unless UNION ALL; with no evaluator, ORDER BY must name an output
        // column or a position.
        return page(u, new Rel(l.scope, rows), keys, !u.isAll(), new ArrayList<Object[]>(), null);
    }

    private Rel block(SelectBlock s, RowScope outer, Object[] outerRow) throws Exception {
        List<Expression> conjuncts = new ArrayList<Expression>();
        split(s.getWhere(), conjuncts);
        boolean innerOnly = true;
        int tables = 0;
        for (TableReference t : s.getFromList()) tables += count(t);
        // Conjuncts are pushed to the tables only when every join is inner, because filtering
        // before an outer join would change which rows get null-extended.
        for (JoinSpec j : s.getJoins()) innerOnly &= j.getType() == JoinType.INNER;
        Rel rel = null;
        for (TableReference t : s.getFromList()) {
            Rel r = chain(t, s, innerOnly ? conjuncts : null, tables, outer, outerRow);
            // Further FROM items are joined as INNER with no condition.
            rel = rel == null ? r : join(rel, r, JoinType.INNER, null);
        }
        // With no FROM there is one empty row, so SELECT 1 gives one row.
        if (rel == null) rel = new Rel(new RowScope(new String[0], new ColumnInfo[0]), new ArrayList<Object[]>(Arrays.asList(new Object[][] {{}})));
        rel.scope.outer = outer;
        rel.scope.outerRow = outerRow;
        Evaluator ev = new Evaluator(this, rel.scope);
        List<Object[]> rows = new ArrayList<Object[]>();
        // The whole WHERE is tested again here, pushed conjuncts included, so rows a handler
        // returns unfiltered are still filtered.
        for (Object[] row : rel.rows) if (ev.test(s.getWhere(), row)) rows.add(row);

        // Grouping is needed for GROUP BY or for any aggregate in HAVING, the select list or ORDER
        // BY.
        boolean grouped = s.getGroupCount() > 0 || Aggregates.contains(s.getHaving());
        for (Statement item : s.getStatements()) grouped |= Aggregates.contains(item.getValueNode());
        for (OrderItem o : s.getOrderBy()) grouped |= Aggregates.contains(o.getExpression());
        List<List<Object[]>> groups = new ArrayList<List<Object[]>>();
        if (grouped) {
            Map<List<Object>, List<Object[]>> byKey = new LinkedHashMap<List<Object>, List<Object[]>>();
            for (Object[] row : rows) {
                List<Object> key = new ArrayList<Object>();
                for (Object g : s.getGroupBy()) {
                    Object v = ev.eval((Expression) g, row);
                    // Keys are normalised so that 2.50 and 2.5 share a group and strings group
                    // without case.
                    key.add(v instanceof Number ? Evaluator.number(v).stripTrailingZeros() : v instanceof String ? ((String) v).toUpperCase() : v);
                }
                byKey.computeIfAbsent(key, k -> new ArrayList<Object[]>()).add(row);
            }
            groups.addAll(byKey.values());
            // Aggregates with no GROUP BY over zero rows still give one group, so COUNT(*) returns
            // a row with 0; with GROUP BY they give none.
            if (groups.isEmpty() && s.getGroupCount() == 0) groups.add(new ArrayList<Object[]>());
        } else {
            for (Object[] row : rows) groups.add(Arrays.<Object[]>asList(row));
        }

        List<String> tableNames = new ArrayList<String>();
        List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        List<Object> items = new ArrayList<Object>();
        for (Statement item : s.getStatements()) {
            // A star expands to column indexes that are copied straight from the row; a qualified
            // star takes only that table's columns.
            if (item instanceof StarItem) {
                TableReference t = ((StarItem) item).getTable();
                for (int i = 0; i < rel.scope.columns.length; i++)
                    if (t == null || t.getName().equalsIgnoreCase(rel.scope.tables[i])) {
                        items.add(i);
                        tableNames.add(rel.scope.tables[i]);
                        columns.add(rel.scope.columns[i]);
                    }
                continue;
            }
            Expression e = item.getValueNode();
            int i = -1;
            // A plain column item keeps its source table and type under the item's name; any other
            // expression gets Types.NULL.
            if (e instanceof ColumnExpression)
                i = rel.scope.find(e instanceof ColumnReference && ((ColumnReference) e).getTable() != null ? ((ColumnReference) e).getTable().getName() : null,
                    ((ColumnExpression) e).getColumnName());
            items.add(e);
            tableNames.add(i >= 0 ? rel.scope.tables[i] : null);
            columns.add(i >= 0 ? rel.scope.columns[i].relabel(rel.scope.columns[i].getTable(), rel.scope.tables[i], item.getName())
                : new ColumnInfo(item.getName(), Types.NULL, 0));
        }

        // The empty group is evaluated on an all-null row.
        Object[] empty = new Object[rel.scope.columns.length];
        List<Object[]> out = new ArrayList<Object[]>(), keys = new ArrayList<Object[]>(), sources = new ArrayList<Object[]>();
        for (List<Object[]> g : groups) {
            Object[] row = g.isEmpty() ? empty : g.get(0);
            // Aggregates read ev.group; it is reset after the loop so later evaluations see no
            // group.
            ev.group = grouped ? g : null;
            if (!ev.test(s.getHaving(), row)) continue;
            Object[] values = new Object[items.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = items.get(i) instanceof Integer ? row[(Integer) items.get(i)] : ev.eval((Expression) items.get(i), row);
            out.add(values);
            sources.add(row);
            // Order keys are taken now, while the source row and the group are still at hand.
            keys.add(orderKeys(s, ev, values, columns, row));
        }
        ev.group = null;
        Rel result = new Rel(new RowScope(tableNames.toArray(new String[0]), columns.toArray(new ColumnInfo[0])), out);
        return page(s, result, keys, s.isDistinct(), sources, ev);
    }

    /** The ORDER BY values of an output row: a position, an output column's name, or an expression on the source row. */
    private Object[] orderKeys(CompositeExpression q, Evaluator ev, Object[] values, List<ColumnInfo> columns, Object[] row) throws Exception {
        Object[] k = new Object[q.getOrderBy().size()];
        for (int i = 0; i < k.length; i++) {
            Expression e = q.getOrderBy().get(i).getExpression();
            int at = outputColumn(e, columns);
            // In a compound there is no source row, so an item that is not an output column is an
            // error.
            if (at < 0 && ev == null) throw ExceptionFactory.create("SQL", "The ORDER BY item {0} is not a column of the result.", e);
            k[i] = at >= 0 ? values[at] : ev.eval(e, row);
        }
        return k;
    }

    private static int outputColumn(Expression e, List<ColumnInfo> columns) {
        // ORDER BY 2 means the second column; a number out of range is evaluated as a plain
        // expression.
        if (e instanceof Constants && e.getValue().getValue() instanceof Number) {
            int n = ((Number) e.getValue().getValue()).intValue();
            return n >= 1 && n <= columns.size() ? n - 1 : -1;
        }
        // A qualified column is never matched to a label and is evaluated on the source row.
        if (e instanceof ColumnExpression && !(e instanceof ColumnReference && ((ColumnReference) e).getTable() != null))
            for (int i = 0; i < columns.size(); i++) if (columns.get(i).getLabel().equalsIgnoreCase(((ColumnExpression) e).getColumnName())) return i;
        return -1;
    }

    /** Applies DISTINCT, ORDER BY and LIMIT/OFFSET. */
    private Rel page(CompositeExpression q, Rel rel, List<Object[]> keys, boolean distinct, List<Object[]> sources, Evaluator ev) throws Exception {
        List<Integer> order = new ArrayList<Integer>();
        List<List<Object>> seen = new ArrayList<List<Object>>();
        for (int i = 0; i < rel.rows.size(); i++) {
            // DISTINCT keeps the first of equal rows, comparing each row with every row kept so
            // far.
            if (distinct) {
                List<Object> row = Arrays.asList(rel.rows.get(i));
                boolean dup = false;
                for (List<Object> o : seen) dup |= sameRow(o, row);
                if (dup) continue;
                seen.add(row);
            }
            order.add(i);
        }
        // Only the kept indexes get keys; the placeholders of dropped rows are never read.
        if (q instanceof CompoundSelect) {
            List<ColumnInfo> cols = Arrays.asList(rel.scope.columns);
            for (int i : order) keys.set(i, orderKeys(q, null, rel.rows.get(i), cols, null));
        }
        final ConditionList<OrderItem> by = q.getOrderBy();
        // List.sort is stable, so rows with equal keys keep their earlier order.
        order.sort(new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                for (int i = 0; i < by.size(); i++) {
                    Object x = keys.get(a)[i], y = keys.get(b)[i];
                    // Nulls sort first, and last under DESC because the result is negated.
                    int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : Evaluator.compare(x, y);
                    if (c != 0) return by.get(i).getDirection() == SortDirection.DESC ? -c : c;
                }
                return 0;
            }
        });
        List<Object[]> rows = new ArrayList<Object[]>();
        // A negative limit means no limit; with OFFSET 2 LIMIT 3 over ten rows, the rows at sorted
        // positions 2, 3 and 4 are returned.
        for (int i = q.getOffset(); i < order.size() && (q.getLimit() < 0 || rows.size() < q.getLimit()); i++) rows.add(rel.rows.get(order.get(i)));
        return new Rel(rel.scope, rows);
    }

    private static boolean sameRow(List<Object> a, List<Object> b) {
        for (int i = 0; i < a.size(); i++) {
            Object x = a.get(i), y = b.get(i);
            // Null equals only null here, so DISTINCT treats nulls as duplicates.
            if (x == null ? y != null : y == null || Evaluator.compare(x, y) != 0) return false;
        }
        return true;
    }

    private static int count(TableReference t) {
        int n = t.getNested() != null ? count(t.getNested()) : 1;
        // "a JOIN b JOIN c" counts 3; a nested item counts its own tables.
        return n + (t.getJoin() == null ? 0 : count(t.getJoin().getNext()));
    }

    private static void split(Expression e, List<Expression> out) {
        if (e instanceof BinaryExpression && ((BinaryExpression) e).getOperator() == LogicalOperator.And) {
            split(((BinaryExpression) e).getLeft(), out);
            split(((BinaryExpression) e).getRight(), out);
        } else if (e != null) out.add(e);
    }

    /** A FROM item joined with the items of its join chain, left to right. */
    private Rel chain(TableReference t, SelectBlock s, List<Expression> conjuncts, int tables, RowScope outer, Object[] outerRow) throws Exception {
        Rel cur = source(t, s, conjuncts, tables, outer, outerRow);
        for (JoinSpec j = t.getJoin(); j != null; j = j.getNext().getJoin()) {
            Rel right = source(j.getNext(), s, conjuncts, tables, outer, outerRow);
            // The outer scope is set on both sides so that ON conditions can see the enclosing
            // row.
            cur.scope.outer = right.scope.outer = outer;
            cur.scope.outerRow = right.scope.outerRow = outerRow;
            cur = join(cur, right, j.getType(), j.getCondition());
        }
        return cur;
    }

    private Rel source(TableReference t, SelectBlock s, List<Expression> conjuncts, int tables, RowScope outer, Object[] outerRow) throws Exception {
        if (t.getNested() != null) return chain(t.getNested(), s, conjuncts, tables, outer, outerRow);
        if (t.getSubQuery() != null) {
            Rel r = query(t.getSubQuery(), outer, outerRow);
            String[] names = new String[r.scope.columns.length];
            Arrays.fill(names, t.getName());
            // Every column of a subquery is tagged with its alias so qualified references resolve.
            return new Rel(new RowScope(names, r.scope.columns), r.rows);
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        // #DUMMY gives one empty row without asking the connection.
        if ("#DUMMY".equalsIgnoreCase(t.getTableName())) {
            rows.add(new Object[0]);
            return new Rel(new RowScope(new String[0], new ColumnInfo[0]), rows);
        }
        SelectBlock pushed = new SelectBlock();
        pushed.getStatements().add(new StarItem(null));
        pushed.setFrom(TableReference.builder(t.getCatalog(), t.getSchema(), t.getTableName()).alias(t.getAlias()).build());
        int taken = 0;
        FilterHandler filter = connection.getFilterHandler();
        // The handler sees the whole statement only when there is a single table, and the pushed
        // one otherwise.
        if (filter != null) filter.start(new Context(connection, tables == 1 ? s : pushed), t);
        // what the handler leaves to the engine, by clause: the conditions it refuses and the ORDER BY it does not take
        Map<Clause, List<Object>> unsupported = new EnumMap<Clause, List<Object>>(Clause.class);
        unsupported.put(Clause.Where, new ArrayList<Object>());
        unsupported.put(Clause.OrderBy, new ArrayList<Object>());
        if (conjuncts != null)
            for (Expression c : conjuncts) {
                // Conjuncts that touch other tables stay with the engine and are not listed as
                // unsupported.
                if (!onlyOn(c, t.getName(), tables == 1)) continue;
                if (filter == null || filter.accepts(c)) {
                    pushed.setWhere(pushed.getWhere() == null ? (Predicate) c : new BinaryExpression(pushed.getWhere(), LogicalOperator.And, c));
                    taken++;
                } else unsupported.get(Clause.Where).add(c);
            }
        if (filter != null && tables == 1 && s.getFromList().size() == 1) {
            if (filter.acceptsOrderBy(s)) pushed.getOrderBy().addAll(s.getOrderBy());
            else for (OrderItem o : s.getOrderBy()) unsupported.get(Clause.OrderBy).add(o.getExpression());
        }
        // The limit goes down only when nothing left to the engine could drop or reorder rows;
        // LIMIT 10 OFFSET 5 fetches 15 and the engine skips 5.
        if (conjuncts != null && taken == conjuncts.size() && (filter == null || filter.isComplete(s.getWhere())) && tables == 1 && s.getFromList().size() == 1 && s.getLimit() >= 0 && !s.isDistinct()
                && s.getOrderBy().isEmpty() && s.getGroupCount() == 0 && s.getHaving() == null && !hasAggregate(s))
            pushed.setLimit(s.getLimit() + s.getOffset(), 0);
        QueryResult r = AbstractTracer.trace(connection.getTracer(), pushed, QueryWarning.PUSH_QUERY, unsupported, () -> connection.execute(pushed, null));
        try {
            ColumnInfo[] cols = r.getColumns();
            while (r.next()) {
                Object[] row = new Object[cols.length];
                for (int i = 0; i < row.length; i++) row[i] = r.getValue(i);
                rows.add(row);
            }
            String[] names = new String[cols.length];
            Arrays.fill(names, t.getName());
            return new Rel(new RowScope(names, cols), rows);
        } finally {
            // The result is closed even when reading it fails.
            r.close();
        }
    }

    private static boolean hasAggregate(SelectBlock s) throws Exception {
        for (Statement item : s.getStatements()) if (Aggregates.contains(item.getValueNode())) return true;
        return Aggregates.contains(s.getHaving());
    }

    /** True when a condition reads only columns of this table (by its name, or unqualified when it is the only table). */
    private static boolean onlyOn(Expression e, String table, boolean only) throws Exception {
        // Subqueries, non-constant parameters and aggregates are never pushed.
        if (e instanceof SubQueryExpression || e instanceof SubQueryPredicate || e instanceof ParameterExpression && !e.isConstant()) return false;
        if (e instanceof Block && Aggregates.isAggregate(((Block) e).getFunctionName())) return false;
        if (e instanceof ColumnExpression) {
            TableReference t = e instanceof ColumnReference ? ((ColumnReference) e).getTable() : null;
            // An unqualified column belongs to this table only when it is the only table.
            return t == null ? only : table.equalsIgnoreCase(t.getName());
        }
        boolean[] ok = {true};
        // The condition qualifies only if every child does.
        e.mapChildren(x -> { ok[0] &= onlyOn(x, table, only); return x; });
        return ok[0];
    }

    private Rel join(Rel left, Rel right, JoinType type, Predicate on) throws Exception {
        RowScope scope = left.scope.join(right.scope);
        Evaluator ev = new Evaluator(this, scope);
        int lw = left.scope.columns.length, rw = right.scope.columns.length;
        List<Object[]> rows = new ArrayList<Object[]>();
        // This tracks matched right rows, which RIGHT and FULL need to add the unmatched ones.
        boolean[] rightMatched = new boolean[right.rows.size()];
        for (Object[] l : left.rows) {
            boolean matched = false;
            for (int i = 0; i < right.rows.size(); i++) {
                // A fresh array is made for each pair because kept rows are never reused.
                Object[] row = Arrays.copyOf(l, lw + rw);
                System.arraycopy(right.rows.get(i), 0, row, lw, rw);
                if (!ev.test(on, row)) continue;
                matched = rightMatched[i] = true;
                // Semi and anti joins stop at the first match and add no combined row.
                if (type == JoinType.LEFT_SEMI || type == JoinType.LEFT_ANTI) break;
                rows.add(row);
            }
            // A semi join emits the matching left row once, padded with nulls; LEFT, FULL and anti
            // joins null-extend each unmatched left row.
            if ((matched && type == JoinType.LEFT_SEMI) || (!matched && (type == JoinType.LEFT || type == JoinType.FULL || type == JoinType.LEFT_ANTI)))
                rows.add(Arrays.copyOf(l, lw + rw));
        }
        if (type == JoinType.RIGHT || type == JoinType.FULL)
            for (int i = 0; i < rightMatched.length; i++)
                if (!rightMatched[i]) {
                    Object[] row = new Object[lw + rw];
                    System.arraycopy(right.rows.get(i), 0, row, lw, rw);
                    rows.add(row);
                }
        return new Rel(scope, rows);
    }
}
