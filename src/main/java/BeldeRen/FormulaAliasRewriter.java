/*
 * Marks composite expressions holding at least one item as needing a rewrite, and performs that
 * rewrite by handing the container to a new FormulaRewriter that shares this visitor's error list.
 */
package BeldeRen;

import java.util.List;

final class FormulaAliasRewriter extends ExpressionVisitor {
    public FormulaAliasRewriter(RewriteScope scope, List<Exception> errors) {
        super(QueryContext.FormulaAlias, scope, errors);
    }

    @Override
    public void rewrite(Container container, ExprOptions options) {
        new FormulaRewriter(null, errors).apply(container, scope,
                options);
    }

    @Override
    protected boolean needsRewrite(Container container) {
        if (!(container instanceof CompositeExpression))
            return false;

        return container.getItems().size() != 0;
    }
}
