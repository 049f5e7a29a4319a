package BeldeRen;

import java.util.List;

/**
 * Applies a substitution map to the statements of block containers.
 */
 final class SubstitutingVisitor extends ConditionVisitor {

    private final SubstitutionMap substitutions = new SubstitutionMap();

    public SubstitutingVisitor(ConditionVisitor sourceSite, List<Exception> exceptions) {
        super(sourceSite, exceptions);

    }

    /**
     * Applies the substitutions to every statement of the container.
     */
    @Override
    public void rewriteChildren(Container node, RewriteScope scope, RewriteContext o) throws Exception {

        // Only block containers are rewritten. Other containers reached during traversal are left
        // untouched.
        if (!(node instanceof BlockContainer)) {
            // we get called for other things within expressions/statements
            return;
        }

        // this construct holds two child containers; rewrite each of them
        if (node instanceof BinaryExpression2) {
            // Both branches are rewritten and the method returns, so the construct's own statement
            // list is never touched.
            this.rewriteChildren(((BinaryExpression2) node).getFirstBranch(), scope, o);
            this.rewriteChildren(((BinaryExpression2) node).getSecondBranch(), scope, o);
            return;
        }

        ConditionList statements = node.getStatements();
        for (int i = 0; i < statements.size(); i++) {
            Statement original = node.getStatements().get(i);

            // apply the substitutions to this statement
            Statement newStatement = StatementRewriter.substitute(original, null, substitutions);

            // A slot is replaced only when the substitution returned a new object.
            if (original != newStatement) {
                // replace the original statement
                statements.set(i, newStatement);
            }
        }
        // need to ensure modifications occur for the caller.
        node.setStatements(statements);
    }
}
