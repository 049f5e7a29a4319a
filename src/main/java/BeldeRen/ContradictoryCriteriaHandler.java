/*
 * Rule for contradictory criteria: for each container that matchesCriteria accepts, it runs a
 * CriteriaRefiner over a QueryNode wrapping the container, and records any exception in the
 * inherited errors list instead of throwing it.
 */
package BeldeRen;

import java.util.List;

public final class ContradictoryCriteriaHandler extends ExpressionVisitor
{
	public ContradictoryCriteriaHandler(RewriteScope scope, List<Exception> errors)
	{
		super(RuleType.ContradictoryCriteria, scope, errors);
	}

	@Override
	protected boolean appliesTo(Container t) {
		return matchesCriteria(t);
	}

	@Override
	public void apply(Container t, ResultContext resultContext) {
		try
		{
			CriteriaRefiner refinery = new CriteriaRefiner();
			refinery.refine(new QueryNode(t));
		}
		catch (Exception ex)
		{
			errors.add(ex);
		}
	}

}
