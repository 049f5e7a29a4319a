package BeldeRen;

/**
 * A parsed statement: its items (select list, assignments or procedure arguments), its tables and its condition.
 */
public abstract class Container {
    protected ConditionList<Statement> statements = new ConditionList<Statement>();
    protected ConditionList<TableReference> from = new ConditionList<TableReference>();
    protected Predicate where;

    public abstract StatementType getType();
    /** Whether running it gives rows (a query or a procedure) rather than a count. */
    public boolean returnsRows() { return getType() == StatementType.SELECT || getType() == StatementType.EXECUTE; }

    public ConditionList<Statement> getStatements() { return statements; }
    public void setStatements(ConditionList<Statement> statements) { this.statements = statements; }
    public ConditionList<Statement> getItems() { return getStatements(); }

    /** The items with this name. */
    public ConditionList<Statement> findStatements(String name, Object unused) {
        ConditionList<Statement> r = new ConditionList<Statement>();
        for (Statement s : getStatements()) if (Strings.equalsIgnoreCase(name, s.getName())) r.add(s);
        return r;
    }

    public Predicate getWhere() { return where; }
    public Predicate getCondition() { return where; }
    public Predicate getPredicate() { return where; }
    public Predicate getRoot() { return where; }
    public void setWhere(Predicate where) { this.where = where; }
    public void setCondition(Predicate where) { this.where = where; }
    public void setPredicate(Predicate where) { this.where = where; }

    /** The first table. */
    public TableReference getTable() { return from.isEmpty() ? null : from.get(0); }
    public TableReference getTableReference() { return getTable(); }
    public String getTableName() { return getTable() == null ? null : getTable().getTableName(); }

    @Override
    public String toString() { return SqlWriter.create().write(this).toSql(); }
}
