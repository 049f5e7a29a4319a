/*
 * Rewrites each query block's select list, replacing star items with column references and keeping
 * the other items in their order. A block that fails keeps its old list, and its exception is
 * added to the error list instead of being thrown.
 */
package BeldeRen;

import java.util.List;

/**
 * Expands {@code *} and {@code t.*} in select lists into the columns of the tables.
 */
class AsteriskExpander {
    private final ExpansionContext context;
    private final List<Exception> errors;

    AsteriskExpander(ExpansionContext context, List<Exception> errors) {
        this.context = context;
        this.errors = errors;
    }

    void expand(CompositeExpression q, RewriteScope scope, Options options) {
        for (CompositeExpression b : StatementRewriter.blocks(q)) {
            try {
                ConditionList<Statement> items = new ConditionList<Statement>();
                for (Statement s : b.getStatements()) {
                    if (!(s instanceof StarItem)) {
                        items.add(s);
                        continue;
                    }
                    // A qualified star (t.*) names a table, and only references with that name,
                    // compared without case, are expanded. A bare * takes every table in FROM and
                    // each table joined after it.
                    TableReference only = ((StarItem) s).getTable();
                    for (TableReference t : b.from)
                        for (TableReference x = t; x != null; x = x.getJoin() == null ? null : x.getJoin().getNext()) {
                            if (only != null && !Strings.equalsIgnoreCase(only.getName(), x.getName())) continue;
                            // Nested joins and ignored tables have no known column list, so the
                            // whole block fails.
                            if (x.getNested() != null || StatementRewriter.isIgnored(x.getTableName(), null)) throw ExceptionFactory.create("SQL", "The columns of {0} are not known.", x);
                            // Columns are qualified with the table name only when the context asks
                            // for it and the reference has a name.
                            TableReference owner = context.qualify && x.getName() != null ? TableReference.forName(x.getName()) : null;
                            if (x.getSubQuery() != null) for (Statement c : x.getSubQuery().getStatements()) items.add(new ColumnReference(owner, c.getName()));
                            else for (ColumnInfo c : scope.getColumns(x.getCatalog(), x.getSchema(), x.getTableName())) items.add(new ColumnReference(owner, c.getName()));
                        }
                }
                b.setStatements(items);
            } catch (Exception e) {
                errors.add(e);
            }
        }
    }
}
