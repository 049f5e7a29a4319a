package BeldeRen;

import java.util.List;

final class NestedQueryTableNameAppender extends ExpressionVisitor
{
  public NestedQueryTableNameAppender(RewriteScope paramRewriteScope, List<Exception> paramList)
  {
    super(RuleId.AppendNestedQueryTableName, paramRewriteScope, paramList);
  }

  @Override
  public void apply(Container paramContainer, RewriteOutput paramOutput)
  {
    NestedTableNameQualifier localQualifier = new NestedTableNameQualifier(null, this.scope);
    localQualifier.rewrite(paramContainer, this.errors, paramOutput);
  }

  @Override
  protected boolean accepts(Container paramContainer)
  {
    if (!isCandidate(paramContainer))
      return false;
    CompositeExpression localCompositeExpression = (CompositeExpression)paramContainer;
    if (((localCompositeExpression instanceof SelectBlock)) && (localCompositeExpression.getFromClause().isSubquery()))
    {
      SelectBlock localSelectBlock = (SelectBlock)localCompositeExpression;
      if (localSelectBlock.getTables().size() == 1)
        return false;
    }
    return true;
  }
}
