package BeldeRen;

/**
 * UPDATE table SET name = value, ... WHERE ...: its key is found in the WHERE (as for DELETE), not among its assignments.
 */
public class FilteredContainer extends Container {
    public FilteredContainer(TableReference table) { from.add(table); }

    @Override
    public StatementType getType() { return StatementType.UPDATE; }
}
