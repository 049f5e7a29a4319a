package BeldeRen;

/**
 * A query as the target of a statement.
 */
public interface QueryContainer {
    TableReference getTableReference();

    /**
     * The statements come as a ConditionList typed to Statement.
     */
    ConditionList<Statement> getStatements();
}
