/*
 * Runs a parsed statement: execute traces the call, and run binds every parameter and then chooses
 * a path by statement kind. Queries run through SelectRunner. INSERT ... SELECT and INSERT ...
 * VALUES are computed here and sent one row at a time as single-row inserts, summing the affected
 * rows. Everything else goes to the connection whole. Binding changes the statement's
 * ParameterExpression nodes in place, so each run overwrites the previous run's values.
 */
package BeldeRen;

import java.util.List;

/**
 * A parsed statement ready to run with parameter values.
 */
public class PreparedQuery {
    private final Connection2 connection;
    private final Container statement;
    private final List<Exception> warnings;

    public PreparedQuery(Connection2 connection, Container statement, List<Exception> warnings) {
        this.connection = connection;
        this.statement = statement;
        this.warnings = warnings;
    }

    public Container getStatement() { return statement; }

    /** The failures of the rewrite steps, which left the statement as it was. */
    public List<Exception> getWarnings() { return warnings; }

    /** Runs the statement: rows for a query or a procedure, the affected-row count for a change. */
    public QueryResult execute(ParameterList parameters) throws Exception {
        return AbstractTracer.trace(connection.getTracer(), new Operation(statement, parameters), warnings, () -> run(parameters));
    }

    private QueryResult run(ParameterList parameters) throws Exception {
        // A null list becomes empty so that statements without parameters still run; a statement
        // that has parameters then fails in bind.
        ParameterList params = parameters == null ? new ParameterList() : parameters;
        bind(statement, params);
        SelectRunner runner = new SelectRunner(connection);
        if (statement instanceof CompositeExpression) return runner.query((CompositeExpression) statement, null, null).toResult();
        // INSERT ... SELECT from a temporary table (Name#TEMP) goes to the connection whole: a bulk write
        if (statement instanceof SubqueryContainer && Strings.coalesce(((SubqueryContainer) statement).getSourceQuery().getTableName(), "").contains("#"))
            return connection.execute(statement, params);
        if (statement instanceof SubqueryContainer) {
            SubqueryContainer s = (SubqueryContainer) statement;
            Rel rows = runner.query(s.getSourceQuery(), null, null);
            ConditionList<String> names = s.getColumnNames();
            long count = 0;
            // Each source row becomes one insert whose columns are named by the target list, or by
            // the source column labels when that list is empty; two rows give two inserts, and
            // count sums their results.
            for (Object[] row : rows.rows) {
                ConditionList<Statement> values = new ConditionList<Statement>();
                for (int i = 0; i < row.length; i++)
                    values.add(new SelectColumn(null, names.isEmpty() ? rows.scope.columns[i].getLabel() : names.get(i), new Constants(EvalResult.of(row[i]))));
                count += insert(s.getTable(), values, params);
            }
            return new ResultSet(count);
        }
        if (statement instanceof InsertContainer) {
            Evaluator ev = new Evaluator(runner, null);
            long count = 0;
            for (ConditionList<Statement> row : ((InsertContainer) statement).getRows()) {
                ConditionList<Statement> values = new ConditionList<Statement>();
                // Each VALUES expression is evaluated once here, so the connection receives only
                // constants.
                for (Statement v : row) values.add(new SelectColumn(null, v.getName(), new Constants(EvalResult.of(ev.eval(v.getValueNode(), null)))));
                count += insert(statement.getTable(), values, params);
            }
            return new ResultSet(count);
        }
        return connection.execute(statement, params);
    }

    private long insert(TableReference table, ConditionList<Statement> values, ParameterList params) throws Exception {
        InsertContainer one = new InsertContainer(table);
        one.getRows().add(values);
        one.setStatements(values);
        // close runs in finally so the result is released even when reading the count throws.
        QueryResult r = connection.execute(one, params);
        try {
            return r.getAffectedRows();
        } finally {
            r.close();
        }
    }

    /** Gives each parameter of a statement its value. */
    static void bind(Container c, ParameterList params) throws Exception {
        for (Expression e : Rel.expressions(c)) bind(e, params);
    }

    private static void bind(Expression e, ParameterList params) throws Exception {
        if (e == null) return;
        if (e instanceof ParameterExpression) {
            ParameterExpression p = (ParameterExpression) e;
            // A non-negative index selects by position and a negative one by name; an index past
            // the end of the list gives null and the error below.
            Parameter value = p.getIndex() >= 0 ? (p.getIndex() < params.size() ? params.get(p.getIndex()) : null) : params.find(p.getParameterName());
            // Positions are reported 1-based: index 0 appears as parameter 1.
            if (value == null) throw ExceptionFactory.create("SQL", "No value was given for the parameter {0}.", p.getIndex() >= 0 ? p.getIndex() + 1 : p.getParameterName());
            p.bind(value.getValue());
        }
        // Sub-queries hold their own expressions, so they are bound through the container
        // overload.
        if (e instanceof SubQueryExpression) bind(((SubQueryExpression) e).getSubQuery(), params);
        if (e instanceof SubQueryPredicate) bind(((SubQueryPredicate) e).getSubQuery(), params);
        // mapChildren gets each child back unchanged, so the walk only binds and does not rebuild
        // the tree.
        e.mapChildren(x -> { bind(x, params); return x; });
    }
}
