/*
 * Visitor for the criteria-combining pass: it enters only containers the base class classifies as
 * criteria containers, and for each one runs a fresh combiner seeded with the root criteria that
 * reports problems into the shared error list.
 */
package BeldeRen;

import java.util.List;

final class CombineCriteriaVisitor extends ExpressionVisitor {
	/**
	 * Constructor.
	 *
	 * @param  scope  Query criteria.
	 * @param  errors  Error collection.
	 */
	public CombineCriteriaVisitor(final RewriteScope scope, final List<Exception> errors) {
		super(QueryContext.CombineCriteria, scope, errors);
	}

	@Override
	public void visit(Container container, VisitState context) {
		CriteriaCombiner qs = new CriteriaCombiner(null, rootCriteria, container);
		qs.combine(container, errors, context);
	}

	@Override
	protected boolean shouldVisit(Container container) {
		return isCriteriaContainer(container);
	}
}
