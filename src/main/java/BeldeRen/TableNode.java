package BeldeRen;

/** The table the engine asks a source for. */
public class TableNode {
    private final TableReference table;

    public TableNode(TableReference table) { this.table = table; }

    public String getName() { return table.getTableName(); }
    public TableReference getTable() { return table; }
}
