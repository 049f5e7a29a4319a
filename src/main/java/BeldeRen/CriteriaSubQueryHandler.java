package BeldeRen;

import java.util.List;

/**
 * Class for handling subqueries within the criteria of another query
 */
final class CriteriaSubQueryHandler extends ExpressionVisitor
{

  /**
   * Constructor for CriteriaSubQueryHandler
   * 
   * @param parsingProps
   *          The parsing properties of the query
   * @param warnings
   *          The list of warnings
   */
  public CriteriaSubQueryHandler(RewriteScope parsingProps, List<Exception> warnings)
  {
    // Subquery criteria are visited under the CriteriaWithSubQuery context.
    super(QueryContext.CriteriaWithSubQuery, parsingProps, warnings);
  }

  /**
   * Implements visit method of ExpressionVisitor - normalizes the
   * visited query
   * 
   * @param query
   *          The query to visit
   * @param instruction
   *          The instruction passed on to the normalizer
   */
  @Override
  public void visit(final Container query, VisitInstruction instruction)
  {
    // A new normalizer is built for each visit with a null scope argument; the handler's own scope
    // is passed to normalize instead. The cast throws for any matched container that is not a
    // CompositeExpression.
    SemiJoinNormalizer n = new SemiJoinNormalizer(QueryContext.CriteriaWithSubQuery, null, warnings);
    n.normalize((CompositeExpression) query, scope, instruction);
  }

  /**
   * Implements a method of ExpressionVisitor - decides whether the
   * query is to be visited
   * 
   * @param query
   *          The query to visit
   * @return whether the query contains a subquery
   */
  @Override
  protected boolean matches(final Container query)
  {
    // Only containers that hold a subquery reach visit.
    return containsSubQuery(query);
  }
}
