/*
 * Rewrite rule that passes a node matching it, wrapped in an ExpressionHolder, to a new
 * InListDeduplicator.
 */
package BeldeRen;

import java.util.List;

public final class DeduplicateInListValuesRule extends ExpressionVisitor {

	public DeduplicateInListValuesRule(RewriteScope ctx, List<Exception> problems) {
		super(QueryContext.DeduplicateInListValues, ctx, problems);
	}

	@Override
	protected boolean isApplicable(Container node) {
		return matches(node);
	}
	
	@Override 
    public void apply(Container node, TableHelper tableHelper) {        
		// Any exception goes into the shared problems list instead of propagating.
		try {
			InListDeduplicator dedupHelper = new InListDeduplicator();
			dedupHelper.deduplicate(new ExpressionHolder(node));
		}
		catch (Exception e) {
			problems.add(e);
		}
	}
}
