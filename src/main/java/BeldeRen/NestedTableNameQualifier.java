package BeldeRen;

import java.util.List;

/**
 * Names the derived tables that have no alias after the table they read: {@code FROM (SELECT ... FROM t)} becomes
 * {@code FROM (SELECT ... FROM t) t}.
 */
class NestedTableNameQualifier {
    NestedTableNameQualifier(Object parent, RewriteScope scope) {
    }

    void rewrite(Container c, List<Exception> errors, RewriteOutput output) {
        for (CompositeExpression b : StatementRewriter.blocks(c)) {
            ConditionList<TableReference> from = b.from;
            for (int i = 0; i < from.size(); i++) from.set(i, name(from.get(i)));
        }
    }

    private static TableReference name(TableReference t) {
        if (t == null) return null;
        JoinSpec j = t.getJoin();
        JoinSpec join = j == null ? null : new JoinSpec(j.getType(), JoinChain.of(name(j.getNext())), j.getCondition(), j.getAlias(), j.getHint());
        if (t.getSubQuery() == null || t.getAlias() != null || t.getSubQuery().getTableName() == null) return join == j ? t : JoinChain.builderFrom(t).setJoin(join).build();
        return new TableReference.Builder(t.getSubQuery()).alias(t.getSubQuery().getTableName()).join(join).build();
    }
}
