/*
 * An INSERT whose rows come from a query. The target table goes to InsertContainer, while the
 * column list and the source query are kept here, fixed at construction.
 */
package BeldeRen;

/**
 * INSERT INTO table (columns) SELECT ...
 */
public class SubqueryContainer extends InsertContainer {
    private final CompositeExpression sourceQuery;
    /**
     * The target columns named in the statement, kept as plain names.
     */
    private final ConditionList<String> columnNames;

    public SubqueryContainer(TableReference table, ConditionList<String> columnNames, CompositeExpression sourceQuery) {
        super(table);
        this.columnNames = columnNames;
        this.sourceQuery = sourceQuery;
    }

    public CompositeExpression getSourceQuery() { return sourceQuery; }
    public ConditionList<String> getColumnNames() { return columnNames; }
}
