/*
 * Visitor for the correlated-subquery context that rewrites each matching node with a new
 * NestedQueryRewriter sharing this visitor's error list.
 */
package BeldeRen;

import java.util.List;

/**
 * A visitor for correlated subqueries.
 */
public class CorrelatedSubQueryNode extends ExpressionVisitor
{
  public CorrelatedSubQueryNode(RewriteScope scope, List<Exception> nestedErrors)
  {
    super(QueryContext.CorrelatedSubQuery, scope, nestedErrors);
  }

  @Override
  public void apply(Container qlObject, ExpressionNode exp)
  {
    // apply expects a CompositeExpression; any other object fails this cast.
    CompositeExpression columnExpression = (CompositeExpression)qlObject;
    NestedQueryRewriter rewriter = new NestedQueryRewriter(null, nestedErrors);
    rewriter.rewrite(columnExpression, scope, exp);
  }

  @Override
  protected boolean test(Container qlObject)
  {
    return matches(qlObject);
  }
}
