package BeldeRen;

/**
 * INSERT INTO table (columns) VALUES (...), ...: one assignment per column; the statements are the first row.
 */
public class InsertContainer extends StatementContainer {
    private final ConditionList<ConditionList<Statement>> rows = new ConditionList<ConditionList<Statement>>();

    public InsertContainer(TableReference table) { super(table); }

    public ConditionList<ConditionList<Statement>> getRows() { return rows; }

    @Override
    public StatementType getType() { return StatementType.INSERT; }
}
