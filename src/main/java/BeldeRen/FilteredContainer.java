package BeldeRen;

/**
 * UPDATE table SET name = value, ... WHERE ...
 */
public class FilteredContainer extends StatementContainer {
    public FilteredContainer(TableReference table) { super(table); }

    @Override
    public StatementType getType() { return StatementType.UPDATE; }
}
