/*
 * Adds the clauses of a query block to a Container: grouping, HAVING, ordering, DISTINCT, limit
 * and offset, two join conditions and a link to the enclosing block. Its statement list serves as
 * the select list, and most getters are aliases over the same fields.
 */
package BeldeRen;

/**
 * A query: one SELECT block or a set operation of two queries.
 */
public abstract class CompositeExpression extends Container implements SelectStatement, BlockContainer, PlanNode, SelectContainer {
    protected ConditionList groupBy = new ConditionList();
    protected Expression having, leftJoinCondition, rightJoinCondition;
    protected ConditionList<OrderItem> orderBy = new ConditionList<OrderItem>();
    protected boolean distinct;
    /**
     * limit starts at -1 and offset at 0; setLimit replaces both at once.
     */
    protected int limit = -1, offset;
    protected CompositeExpression parent;

    /**
     * Every block reports SELECT, set operations included.
     */
    @Override
    public StatementType getType() { return StatementType.SELECT; }

    public ConditionList<Statement> getSelectList() { return getStatements(); }
    public ConditionList<Statement> getColumns() { return getStatements(); }
    public ConditionList<Statement> getChildren() { return getStatements(); }
    public JoinChain getFrom() { return JoinChain.of(getTable()); }
    public TableReference getFromClause() { return getTable(); }
    public ConditionList getGroupBy() { return groupBy; }
    /**
     * Gives 0 when a subclass has set groupBy to null, though it starts as an empty list.
     */
    public int getGroupCount() { return groupBy == null ? 0 : groupBy.size(); }
    public Expression getHaving() { return having; }
    public void setHaving(Expression having) { this.having = having; }
    public ConditionList<OrderItem> getOrderBy() { return orderBy; }
    public ConditionList<OrderItem> getOrderList() { return orderBy; }
    public Expression getLeftJoinCondition() { return leftJoinCondition; }
    public Expression getRightJoinCondition() { return rightJoinCondition; }
    public boolean isDistinct() { return distinct; }
    public int getLimit() { return limit; }
    public int getOffset() { return offset; }
    public void setLimit(int limit, int offset) { this.limit = limit; this.offset = offset; }
    /**
     * Builds a new ParentScope around the enclosing block on each call; parent stays null until
     * setParent is called.
     */
    public ParentScope getParentScope() { return new ParentScope(parent); }
    public void setParent(CompositeExpression parent) { this.parent = parent; }
}
