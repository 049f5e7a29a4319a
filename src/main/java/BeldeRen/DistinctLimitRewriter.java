package BeldeRen;

import java.util.List;

/**
 * Drops a DISTINCT that cannot remove rows because the select list holds the primary key of the one table read, so that a
 * LIMIT can go to the table source: {@code SELECT DISTINCT id, name FROM t LIMIT 5} becomes {@code SELECT id, name FROM t LIMIT 5}.
 */
class DistinctLimitRewriter {
    private final RewriteScope scope;

    DistinctLimitRewriter(Object parent, RewriteScope scope) { this.scope = scope; }

    void rewrite(Container c, List<Exception> errors, RewriteOutput output) {
        try {
            for (CompositeExpression b : StatementRewriter.blocks(c)) {
                TableReference t = b.getTable();
                if (!b.isDistinct() || b.getLimit() < 0 || b.from.size() != 1 || !t.isPlainTable() || b.getGroupCount() > 0
                    || ClauseChecker.hasAggregate(b.getStatements()) || StatementRewriter.isIgnored(t.getTableName(), null)) continue;
                int keys = 0, selected = 0;
                for (ColumnInfo col : scope.getColumns(t.getCatalog(), t.getSchema(), t.getTableName())) {
                    if (!col.isPrimaryKey()) continue;
                    keys++;
                    for (Statement s : b.getStatements())
                        if (s.getValueNode() instanceof ColumnExpression && Strings.equalsIgnoreCase(col.getName(), ((ColumnExpression) s.getValueNode()).getColumnName())) {
                            selected++;
                            break;
                        }
                }
                if (keys > 0 && selected == keys) ((SelectBlock) b).setDistinct(false);
            }
        } catch (Exception e) {
            errors.add(e);
        }
    }
}
