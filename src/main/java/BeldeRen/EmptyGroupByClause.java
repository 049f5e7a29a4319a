/*
 * Visitor for the empty-group-by query context that hands each matching container to a
 * GroupByRewriter using this visitor's scope and error list.
 */
package BeldeRen;

import java.util.List;

public final class EmptyGroupByClause extends ExpressionVisitor {
   public EmptyGroupByClause(RewriteScope scope, List<Exception> errors) {
      super(QueryContext.EmptyGroupBy, scope, errors);
   }

   @Override
   public void apply(Container container, VisitState state) {
      (new GroupByRewriter(null, this.errors)).rewrite(container, this.scope, state);
   }

   @Override
   protected boolean matches(Container container) {
      // Matches only candidate composites whose child list is non-null and holds exactly one
      // element.
      return isCandidate(container) && ((CompositeExpression)container).getChildren() != null && ((CompositeExpression)container).getChildren().size() == 1;
   }
}
