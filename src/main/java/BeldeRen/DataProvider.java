package BeldeRen;

/**
 * A source of tables and procedures, such as a Xero connection. The engine asks it for:
 * <ul>
 * <li>a SELECT on one table: {@code SELECT * FROM table [WHERE conditions] [LIMIT n]}, where the WHERE holds the conditions on
 * that table's columns the engine could pass down. The provider returns the table's rows, filtered by as many of the
 * conditions as it can take (the engine filters the rows again). It applies the LIMIT only when it took all conditions.</li>
 * <li>INSERT (one row of values), UPDATE, DELETE and EXEC (a {@link StatementContainer}): it returns the affected-row count, or
 * the procedure's rows.</li>
 * </ul>
 * Parameters are bound in the statement before it is handed over: their values are the nodes' {@link Statement#getValue()}.
 */
public interface DataProvider extends RewriteScope {
    /** The names of the tables. */
    String[] getTables() throws Exception;

    QueryResult execute(Container statement, ParameterList parameters) throws Exception;

    /** The query tracer its logging settings ask for ({@link AbstractTracer#create}), or null. */
    default AbstractTracer getTracer() { return null; }
}
