/*
 * Walks query trees. A BinaryExpression2 is visited through both operands, and any other node is
 * rewritten by ConditionRewriter2 and then handled as a SelectBlock.
 */
package BeldeRen;

import java.util.List;

final class NodeRewriter extends RewriterBase
{
	/**
	 * One shared literal instance, placed into every select this rewriter changes.
	 */
	private static final LiteralNode ONE = new LiteralNode( new Token( TerminalIdentifier.NUMBER, "1" ) );

	public NodeRewriter( RewriterBase p, List<Exception> e )
	{
		super( p, e );
	}

	@Override
	public void visit( Container n, RewriteScope rn, RewriteOptions v ) throws Exception
	{
		if( n instanceof BinaryExpression2 )
		{
			visit( ((BinaryExpression2)n).getLeft(), rn, v );
			visit( ((BinaryExpression2)n).getRight(), rn, v );
			return;
		}
		new ConditionRewriter2( this, session, rn, v ).rewrite( n );

		SelectBlock selectNode = (SelectBlock)n;
		if( selectNode.getFrom() == null )
			return;
		
		// Only DISTINCT with exactly one StarItem qualifies: SELECT DISTINCT * FROM t becomes
		// SELECT 1 FROM t, while SELECT DISTINCT a, b is left unchanged.
		if( selectNode.isDistinct() && selectNode.getItems().size() == 1 && selectNode.getItems().get( 0 ) instanceof StarItem )
		{
			// Replace the single select item with the constant 1.
			selectNode.setDistinct( false );
			selectNode.setItem( ONE );
		}
	}
}
