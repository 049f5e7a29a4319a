package BeldeRen;

/**
 * The state handed down one rewrite run: the connection the statement runs on. The rule and visitor signatures name it
 * by the role they use it in.
 */
public class Context implements RewriteOptions, ExprOptions, Correlation, SqlDialect, RewriteContext, VisitState, VisitContext,
        Options, TableHelper, ResultContext, ExpressionNode, VisitInstruction, RewriteOutput, FromItems {
    private final Connection2 connection;
    private final Container root;

    public Context(Connection2 connection, Container root) {
        this.connection = connection;
        this.root = root;
    }

    public Connection2 getConnection() { return connection; }
    public Container getRoot() { return root; }
    public ExpressionHolder getQuery() { return new ExpressionHolder(root); }
}
