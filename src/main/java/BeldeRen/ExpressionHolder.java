/*
 * Wraps the Container that SqlParser builds from SQL text and reads views off it: its statement
 * type, its SELECT form, its target object and its database. All accessors read the one container,
 * so they always agree with it.
 */
package BeldeRen;

/**
 * A parsed statement.
 */
public class ExpressionHolder {
    private final Container container;

    public ExpressionHolder(Container container) { this.container = container; }

    public static ExpressionHolder parse(String sql, ParserOptions options) throws CommandException {
        return new ExpressionHolder(SqlParser.parse(sql, options));
    }

    public Container getContainer() { return container; }
    public StatementType getType() { return container.getType(); }
    /**
     * Null for any container that is no CompositeExpression.
     */
    public CompositeExpression getSelect() { return container instanceof CompositeExpression ? (CompositeExpression) container : null; }
    /** The statement. */
    public Container getCondition() { return container; }
    /** The table (or procedure) the statement is on. */
    public String getObjectName() { return container.getTableName(); }
    public String getDatabaseName() {
        TableReference t = container.getTable();
        // A catalog wins over a schema; a table with only a schema gives the schema, and a table
        // with neither, or no table at all, gives null.
        return t == null ? null : t.getCatalog() != null ? t.getCatalog() : t.getSchema();
    }

    @Override
    public String toString() { return container.toString(); }
}
