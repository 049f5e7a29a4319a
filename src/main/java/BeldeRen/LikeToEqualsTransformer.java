package BeldeRen;

import java.util.List;

/**
 * Check input query for LIKE statements without meta-characters,
 * replacing them with EQUALS analogues.
 */
public final class LikeToEqualsTransformer extends ExpressionVisitor {

    public LikeToEqualsTransformer(RewriteScope normalizer,
                                   List<Exception> errors) {

        super(QueryContext.TransformLikeToEquals, normalizer, errors);
    }

    @Override
    public void processStatement(Container command, SqlDialect dialect) {
        // Rewrite failures go into the shared errors list instead of leaving processStatement.
        try {
            LikeRewriter visitor = new LikeRewriter();
            visitor.rewrite(new ExpressionHolder(command));
        } catch (Exception e) {
            errors.add(e);
        }
    }

    /**
     * Checks if LIKE rewrite is enabled.
     *
     * @param command
     * @return
     */
    @Override
    protected boolean isApplicable(Container command) {
        // Applicability rests only on whether the rewrite is enabled for this command.
        return isEnabled(command);
    }
}
