/*
 * Folds expressions into constants while a query is rewritten: cacheable column, function and
 * parameter expressions become literal Constants, and in the inherited COLUMNS mode EXISTS
 * sub-queries are executed once and replaced by a boolean. rewriteNode applies the same folding to
 * select-list nodes and turns them into ValueColumn entries. Both paths go through toLiteral,
 * which evaluates against a single EvaluationContext created lazily and shared for the rewriter's
 * lifetime; anything that cannot be folded falls back to the base rewriter unchanged.
 */
package BeldeRen;

public class ColumnExpressionRewriter extends ExpressionRewriter
{
    private final Connection2 context;
    private EvaluationContext evaluator;
    /**
     * Taken from the connection once in the constructor; toLiteral asks it for a fresh evaluator
     * per expression.
     */
    private EvaluatorFactory resolver;

    public ColumnExpressionRewriter(Connection2 context)
    {
        this.context = context;
        this.resolver = context.getEvaluatorFactory();
    }

    @Override
    protected Expression rewrite(Expression node) throws Exception
    {
        if (!(node instanceof ColumnExpression) && !(node instanceof FunctionExpression) && !(node instanceof ParameterExpression))
        {
            // EXISTS sub-queries are only evaluated when we're explicitly asked to re-evaluate the columns
            if (node instanceof ExistsExpression && mode == RewriteMode.COLUMNS)
            {
                ExistsExpression e = (ExistsExpression) node;
                SelectStatement select = e.getQuery();

                if (select != null)
                {
                    // A sub-query that fails validation goes to the base rewriter instead of being
                    // executed.
                    try
                    {
                        // assume no exception means we're good
                        QueryValidator.validate(select);
                    }
                    catch (Exception ex)
                    {
                        return super.rewrite(node);
                    }

                    SqlWriter builder = SqlWriter.create();
                    // Values are inlined so the SQL text stands on its own, since it is executed
                    // below with null parameters.
                    builder.getOptions().setInlineValues(true);
                    builder.write((Container) select);
                    String sql = builder.toSql();

                    QueryPlanner planner = new QueryPlanner();
                    PreparedQuery proxy = planner.prepare(context, QueryPlanner.REWRITE, sql);

                    // this is a sub-query
                    QueryResult result = null;
                    try
                    {
                        result = proxy.execute((QueryParameters) null);
                        // Only the first row is fetched: any row makes EXISTS true and no rows
                        // make it false. The finally block closes the result whichever branch
                        // returns, and close errors are ignored.
                        if (result.next())
                        {
                            return new Constants(ValueType.BOOLEAN, "true");
                        }
                        else
                        {
                            return new Constants(ValueType.BOOLEAN, "false");
                        }
                    }
                    finally
                    {
                        if (result != null)
                        {
                            try
                            {
                                result.close();
                            }
                            catch (Exception ex)
                            {
                                // ignored
                            }
                        }
                    }
                }
            }
        }
        else
        {
            // Null means the expression was not cacheable or its evaluation failed; the node then
            // goes to the base rewriter.
            Constants literal = toLiteral(node);
            if (literal != null)
            {
                return literal;
            }
        }

        return super.rewrite(node);
    }

    /**
     * Acts only in COLUMNS mode: a SelectColumn keeps its table and alias but gets its column
     * expression folded, while a bare column, function or literal node becomes a ValueColumn named
     * after the node.
     */
    @Override
    protected Statement rewriteNode(Statement node) throws Exception
    {
        // do nothing unless we're explicitly asked to re-evaluate the expressions
        if (mode == RewriteMode.COLUMNS)
        {
            if (node instanceof SelectColumn)
            {
                SelectColumn e = (SelectColumn) node;
                Expression expr = e.getExpression();

                if (expr != null && expr instanceof ColumnExpression)
                {
                    return new SelectColumn(e.getTable(), e.getAlias(), rewrite(expr));
                }
            }
            else if (node instanceof ColumnExpression || node instanceof FunctionExpression || node instanceof LiteralExpression)
            {
                Constants literal = toLiteral((Expression) node);
                if (literal != null)
                {
                    return new ValueColumn(node.getName(), literal);
                }
            }
        }

        // if we fall through to here the node is either not the correct type, or didn't resolve to a literal
        return super.rewriteNode(node);
    }

    /**
     * A column expression qualifies only when its column info resolves, is neither aggregate nor
     * volatile, and the evaluator is cacheable; functions, parameters and literals need only be
     * cacheable. Any other expression type, and any evaluation error, yields null.
     */
    private Constants toLiteral(Expression expr) throws Exception
    {
        ExpressionEvaluator evaluator = resolver.create(expr);
        boolean needed = false;
        if (expr instanceof ColumnExpression)
        {
            ColumnInfo cv = null;
            try
            {
                // A failure to resolve column info is swallowed and leaves cv null, so the column
                // is not folded.
                cv = evaluator.getColumnInfo(getEvaluator());
            }
            catch (Exception ex)
            {
            }
            needed = cv != null && !cv.isAggregate() && !cv.isVolatile() && evaluator.isCacheable();
        }
        else if (expr instanceof FunctionExpression || expr instanceof ParameterExpression || expr instanceof LiteralExpression)
        {
            needed = evaluator.isCacheable();
        }

        if (needed)
        {
            // yes we need to force it to evaluate if we decide the expression is cacheable.
            Object literal = null;

            try
            {
                if (expr instanceof ColumnExpression)
                {
                    ColumnExpression e = (ColumnExpression) expr;
                    // if we don't have aliased subfields, then we may have a cached value already
                    if (e.getSubfields().size() == 0)
                    {
                        if (getEvaluator().getAliases().containsKey(e.getName()))
                        {
                            literal = getEvaluator().getAliases().get(e.getName());
                        }
                    }
                }

                if (literal == null)
                {
                    literal = evaluator.evaluate(getEvaluator(), null);
                }

                DataType type = evaluator.getType(getEvaluator());
                // The type goes in as the fourth argument only for TypedEvaluator instances; other
                // evaluators pass null there.
                DataType asStr = evaluator instanceof TypedEvaluator ? type : null;
                return new Constants(new EvalResult(type.code, literal, context.getSettings(), asStr));
            }
            catch (Exception ex)
            {
            }
        }

        return null;
    }

    /**
     * Created on first use from the connection and the inherited scope, then reused by every later
     * call.
     */
    private EvaluationContext getEvaluator()
    {
        if (evaluator == null)
        {
            evaluator = new DefaultEvaluationContext(context, scope, null);
        }
        return evaluator;
    }
}
