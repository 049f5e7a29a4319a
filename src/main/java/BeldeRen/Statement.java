package BeldeRen;

/**
 * A node of a parsed statement: a select item, an assignment (name = value) or an expression.
 */
public abstract class Statement implements GroupItem {
    protected String alias;

    public String getName() { return alias; }
    public String getAlias() { return alias; }
    public boolean hasAlias() { return alias != null; }
    public String getLabel() { return getName(); }
    public Object source() { return this; }
    public Statement setAlias(String alias) { this.alias = alias; return this; }

    /** The expression giving this node's value. */
    public Expression getValueNode() { return null; }

    /** The value of a constant node (a literal, a bound parameter, an assignment of one). */
    public EvalResult getValue() {
        Expression e = getValueNode();
        return e == null ? null : e.evaluate();
    }

    @Override
    public String toString() { return SqlWriter.create().write(this).toSql(); }
}
