package BeldeRen;

import java.util.List;

public class DistinctLimitNormalizerRule extends ExpressionVisitor
{
  public DistinctLimitNormalizerRule(RewriteScope paramRewriteScope, List<Exception> paramList)
  {
    super(RuleId.DistinctLimitNormalizer, paramRewriteScope, paramList);
  }

  @Override
  public void apply(Container paramContainer, RewriteOutput paramOutput)
  {
    DistinctLimitRewriter localRewriter = new DistinctLimitRewriter(null, this.scope);
    CompositeExpression localCompositeExpression = (CompositeExpression)paramContainer;
    localRewriter.rewrite(localCompositeExpression, this.errors, paramOutput);
  }

  @Override
  protected boolean accepts(Container paramContainer)
  {
    return isCandidate(paramContainer);
  }
}
