/*
 * Walks a composite expression tree, recursing into both sides of binary nodes and treating every
 * other composite node as a select block. Each block has its conditions rewritten first; one
 * without a FROM then has any non-empty GROUP BY and ORDER BY replaced by empty lists before the
 * placeholder source is attached.
 */
package BeldeRen;

import java.util.List;

/**
 * Gives SELECT blocks that have no source a #DUMMY source.
 */
final class SelectPlaceholderVisitor extends ScopedExpressionVisitor {
	/**
	 * Constructor.
	 *
	 * @param  self        Enclosing visitor.
	 * @param  errors      Error collection.
	 */
	public SelectPlaceholderVisitor(final ScopedExpressionVisitor self, final List<Exception> errors) {
		super(self, errors);
	}

	@Override
	public void visit(Container container, RewriteScope parentScope, VisitState context) throws Exception {
		if (!(container instanceof CompositeExpression)) {
			return;
		}

		if (container instanceof BinaryExpression2) {
			visit(((BinaryExpression2) container).getLeft(), parentScope, context);
			visit(((BinaryExpression2) container).getRight(), parentScope, context);

			return;
		}

		// The condition rewrite runs before the FROM test, so blocks that already have a source
		// are rewritten too.
		new ConditionRewriter2(this, errors, parentScope, context).rewrite(container);

		SelectBlock select = (SelectBlock) container;

		if (select.getFrom() != null) {
			return;
		}

		if (select.getGroupBy() != null && select.getGroupBy().size() > 0) {
			select.setGroupBy(new ConditionList<GroupItem>());
		}

		if (select.getOrderBy() != null && select.getOrderBy().size() > 0) {
			select.setOrderBy(new ConditionList<OrderItem>(), false);
		}

		select.setFrom(TableReference.forName("#DUMMY").toSource());
	}
}
