/*
 * A ColumnExpression tied to the TableReference passed to its constructor. getTable and
 * getTableRef return that same reference.
 */
package BeldeRen;

/**
 * A column, optionally qualified by its table.
 */
public class ColumnReference extends ColumnExpression {
    private final TableReference table;

    public ColumnReference(TableReference table, String columnName) {
        super(columnName);
        this.table = table;
    }

    public TableReference getTable() { return table; }
    public TableReference getTableRef() { return table; }
}
