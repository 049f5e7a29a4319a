package BeldeRen;

/**
 * Defines a visitor for the purpose of rewriting an expression.
 */
public interface RewriteVisitor
{
    /**
     * Rewrites the specified expression.
     *
     * @param node The statement node to rewrite.
     * @param scope The scope instance.
     * @param context The context instance.
     * @throws Exception if an unhandled error has occurred.
     */
    void visit(Container node, RewriteScope scope, Context context) throws Exception;
}
