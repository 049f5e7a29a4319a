package BeldeRen;

import java.util.List;

final class ExpandAsteriskVisitor extends BaseVisitor {

    public ExpandAsteriskVisitor(RewriteScope scope, List<Exception> errors) {
        super(QueryContext.ExpandAsterisk, scope, errors);
    }

    @Override
    public void visit(Container node, Options options) {
        // Each visit builds a fresh context and expander. The cast throws unless accepts only
        // admits CompositeExpression nodes.
        ExpansionContext expansionContext = new ExpansionContext(null, errors, true);
        AsteriskExpander expander = new AsteriskExpander(expansionContext, errors);
        CompositeExpression expression = (CompositeExpression) node;
        expander.expand(expression, scope, options);
    }

    @Override
    protected boolean accepts(Container node) {
        return isApplicable(node);
    }
}
