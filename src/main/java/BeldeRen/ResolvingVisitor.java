package BeldeRen;

import java.util.List;

final class ResolvingVisitor extends ExpressionVisitor
{
	private final List<RewriteTarget> targets;
	private ValueResolver resolver = null;
	
	public ResolvingVisitor(QueryContext qc, ValueResolver resolver, RewriteScope scope, List<Exception> visitorExceptions, 
		List<RewriteTarget> targets)
	{
		super(qc, scope, visitorExceptions);
		
		this.targets = targets;
		this.resolver = resolver;
	}
	
	@Override
	public void visit(Container cont, VisitContext p)
	{
		try
		{
			// Without a resolver the rewrite runs with a null target.
			final ResolvedTarget rt = resolver == null ? null : resolver.resolve(cont);

			rewriteTree((CompositeExpression) cont, targets, rt);
		}
		catch (Exception ex)
		{
			errors.add(ex);
		}
	}

	@Override
	protected boolean accepts(Container cont)
	{
		return isHandled(cont) || cont instanceof CompositeExpression;
	}

	/**
	 * Binary nodes are walked on both sides. Any other node must be a SelectBlock, or the cast on
	 * return fails.
	 */
	private static CompositeExpression rewriteTree(CompositeExpression cont, List<RewriteTarget> targets, ResolvedTarget rt) throws Exception
	{
		if (cont instanceof BinaryExpression2)
		{
			BinaryExpression2 bin = (BinaryExpression2) cont;


			CompositeExpression left = bin.getLeft();
			CompositeExpression right = bin.getRight();


			rewriteTree(left, targets, rt);
			rewriteTree(right, targets, rt);


			return cont;
		}
		else
		{
			new ExpressionRewriter2(targets, rt).rewrite(new ExpressionHolder(cont));

			return (SelectBlock) cont;
		}
	}
}
