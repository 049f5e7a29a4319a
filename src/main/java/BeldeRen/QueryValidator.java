/*
 * Rejects a select whose columns may refer to an outer query. It first gathers the names of every
 * block's FROM tables and join chains, then checks each expression against them, and the first
 * failing column throws.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that a sub-query can run on its own: each column names a table of its own FROM clauses.
 */
final class QueryValidator {
    static void validate(SelectStatement select) throws Exception {
        final List<String> names = new ArrayList<String>();
        List<CompositeExpression> blocks = StatementRewriter.blocks((Container) select);
        for (CompositeExpression b : blocks)
            for (TableReference t : b.from)
                for (TableReference x = t; x != null; x = x.getJoin() == null ? null : x.getJoin().getNext()) names.add(x.getName());
        for (CompositeExpression b : blocks)
            for (Expression e : Rel.expressions(b))
                StatementRewriter.replace(e, null, new SubstitutionMap() {
                    @Override
                    Expression map(Expression x) throws Exception {
                        boolean own = x instanceof ColumnReference && ((ColumnReference) x).getTable() != null
                            && names.stream().anyMatch(n -> Strings.equalsIgnoreCase(n, ((ColumnReference) x).getTable().getName()));
                        // Passes only a column qualified by a gathered name (compared
                        // case-insensitively) or named "*"; since names come from all blocks, one
                        // block may use another block's table.
                        if (StatementRewriter.isUnqualified(x) || (x instanceof ColumnExpression && !own && !"*".equals(((ColumnExpression) x).getColumnName())))
                            throw ExceptionFactory.create("SQL", "The column {0} may belong to an outer query.", x);
                        return x;
                    }
                });
    }
}
