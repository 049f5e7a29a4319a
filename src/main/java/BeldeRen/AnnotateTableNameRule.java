/*
 * Rewrite rule that applies to a node matching it directly or through a nested match, and
 * annotates table names there with a fresh TableNameAnnotator that shares the rule's problem list.
 */
package BeldeRen;

import java.util.List;

final class AnnotateTableNameRule extends ExpressionVisitor {
	public AnnotateTableNameRule(RewriteScope ctx,
			List<Exception> problems) {
		super(QueryContext.AnnotateTableName, ctx, problems);
	}

	@Override
	protected boolean isApplicable(Container node) {
		return matches(node) || matchesNested(node);
	}

	@Override
	public void apply(Container node, TableHelper tableHelper) {
		new TableNameAnnotator(null, problems).annotate(node, scope, tableHelper);
	}
}
