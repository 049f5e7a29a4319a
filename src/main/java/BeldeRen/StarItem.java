package BeldeRen;

/**
 * {@code *} or {@code table.*} in a select list.
 */
public class StarItem extends Statement {
    private final TableReference table;

    public StarItem(TableReference table) { this.table = table; }

    public TableReference getTable() { return table; }

    @Override
    public String getName() { return "*"; }
}
