/*
 * Exposes a SELECT block's inherited fields through setters and getters, several of which are
 * aliases. columns, setColumns and setItems all use the select list, and getFromList, getTables,
 * getConditions and setConditions all use the FROM list.
 */
package BeldeRen;

/**
 * One SELECT block.
 */
public class SelectBlock extends CompositeExpression {
    public ConditionList<Statement> columns() { return statements; }
    public void setColumns(ConditionList columns) { statements = columns; }
    public void setItems(ConditionList items) { statements = items; }

    /** Makes the select list this one item. */
    public void setItem(Statement item) {
        statements = new ConditionList<Statement>();
        statements.add(item);
    }

    public void setFrom(TableReference table) {
        from = new ConditionList<TableReference>();
        // A null table leaves an empty FROM list rather than none.
        if (table != null) from.add(table);
    }

    public ConditionList<TableReference> getFromList() { return from; }
    public void setFromList(ConditionList<TableReference> list) { from = list; }
    public ConditionList<TableReference> getTables() { return from; }
    public ConditionList<TableReference> getConditions() { return from; }
    public void setConditions(ConditionList list) { from = list; }

    /** The joins of the FROM items, in order. */
    public ConditionList<JoinSpec> getJoins() {
        ConditionList<JoinSpec> r = new ConditionList<JoinSpec>();
        for (TableReference t : from)
            for (JoinSpec j = t.getJoin(); j != null; j = j.getNext().getJoin()) r.add(j);
        return r;
    }

    public void setLeftJoinCondition(Expression e) { leftJoinCondition = e; }
    public void setRightJoinCondition(Expression e) { rightJoinCondition = e; }
    public void setDistinct(boolean distinct) { this.distinct = distinct; }
    public void setGroupBy(ConditionList list) { groupBy = list; }

    /** Replaces the ORDER BY list, or appends to it. */
    public void setOrderBy(ConditionList<OrderItem> list, boolean append) {
        // Appending adds to the current list in place; otherwise the given list becomes the list
        // itself.
        if (append) orderBy.addAll(list);
        else orderBy = list;
    }
}
