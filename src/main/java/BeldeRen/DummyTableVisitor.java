/*
 * Visitor bound to the DummyTable query context that accepts only composite expressions and hands
 * each to a fresh SelectPlaceholderVisitor sharing this visitor's exception list.
 */
package BeldeRen;

import java.util.List;

public final class DummyTableVisitor extends ExpressionVisitor
{

  public DummyTableVisitor(List<Exception> exceptions) {
    super(QueryContext.DummyTable, null, exceptions);
  }

  @Override
  public void visit(Container expr, SqlDialect dbFactory) {

      new SelectPlaceholderVisitor(
          null, exceptions).process(expr, null, dbFactory);
  }

  @Override
  protected boolean accepts(Container expr)
  {
    return expr instanceof CompositeExpression;
  }
}
