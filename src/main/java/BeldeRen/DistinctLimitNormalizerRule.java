package BeldeRen;

import java.util.List;

public class DistinctLimitNormalizerRule extends ExpressionVisitor
{
  public DistinctLimitNormalizerRule(RewriteScope scope, List<Exception> errors)
  {
    super(RuleId.DistinctLimitNormalizer, scope, errors);
  }

  @Override
  public void apply(Container container, RewriteOutput output)
  {
    DistinctLimitRewriter rewriter = new DistinctLimitRewriter(null, this.scope);
    // A container that is not a CompositeExpression throws ClassCastException here.
    CompositeExpression query = (CompositeExpression)container;
    rewriter.rewrite(query, this.errors, output);
  }

  @Override
  protected boolean accepts(Container container)
  {
    return isCandidate(container);
  }
}
