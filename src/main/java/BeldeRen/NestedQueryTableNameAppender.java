package BeldeRen;

import java.util.List;

final class NestedQueryTableNameAppender extends ExpressionVisitor
{
  public NestedQueryTableNameAppender(RewriteScope scope, List<Exception> errors)
  {
    super(RuleId.AppendNestedQueryTableName, scope, errors);
  }

  @Override
  public void apply(Container container, RewriteOutput output)
  {
    NestedTableNameQualifier qualifier = new NestedTableNameQualifier(null, this.scope);
    qualifier.rewrite(container, this.errors, output);
  }

  @Override
  protected boolean accepts(Container container)
  {
    // A candidate is rejected only when it is a SelectBlock whose FROM clause is a subquery and
    // that lists exactly one table.
    if (!isCandidate(container))
      return false;
    CompositeExpression query = (CompositeExpression)container;
    if (((query instanceof SelectBlock)) && (query.getFromClause().isSubquery()))
    {
      SelectBlock select = (SelectBlock)query;
      if (select.getTables().size() == 1)
        return false;
    }
    return true;
  }
}
