package BeldeRen;

import java.util.List;

public class ScopeVisitor extends ContainerVisitor {

    public ScopeVisitor(ContainerVisitor parent, List<Exception> errors) {
        super(parent, errors);
    }

    @Override
    public void visit(Container node, RewriteScope scope, Options options) throws Exception {
        if (!(node instanceof CompositeExpression)) {
            return;
        }
        if (node instanceof BinaryExpression2) {
            visit(((BinaryExpression2) node).getLeft(), scope, options);
            visit(((BinaryExpression2) node).getRight(), scope, options);
            return;
        }
        // Any other CompositeExpression is treated as a SelectBlock; the cast throws if it isn't
        // one.
        SelectBlock selectBlock = (SelectBlock) node;
        ConditionRewriter2 visitor = new ConditionRewriter2(this, errors, scope, options);
        visitor.rewrite(selectBlock);
        ConditionList conditions = selectBlock.getOrderBy();
        // ORDER BY is only a candidate for removal in a nested block without a limit (negative
        // limit).
        if (conditions == null || conditions.size() == 0 || !selectBlock.getParentScope().isPresent() || selectBlock.getLimit() >= 0) {
            return;
        }
        // Each item must be a Predicate, or a column reference matching a Predicate column here or
        // in an enclosing block. Any other item keeps the whole ORDER BY.
        for (int i = 0; i < conditions.size(); i++) {
            Expression expr = ((OrderItem) conditions.get(i)).getExpression();
            if (expr instanceof Predicate) {
                continue;
            }
            if (!(expr instanceof ColumnReference)) {
                return;
            }
            if (!this.containsMatchingColumn((ColumnReference) expr, selectBlock)) {
                return;
            }
        }
        ConditionList empty = new ConditionList<Expression>();
        // Replaced by an empty list, never null.
        selectBlock.setOrderBy(empty, false);
    }

    /**
     * Matches names case-insensitively, then walks outward through parent scopes. Returns false
     * past the outermost scope.
     */
    private boolean containsMatchingColumn(ColumnReference colRef, CompositeExpression outerExpr) {
        ConditionList conditions = outerExpr.getColumns();
        for (int i = 0; i < conditions.size(); i++) {
            Statement item = (Statement) conditions.get(i);
            if (!Strings.equalsIgnoreCase(colRef.getName(), item.getName()) || !(item instanceof Predicate)) {
                continue;
            }
            return true;
        }
        ParentScope parentScope = outerExpr.getParentScope();
        boolean found = false;
        if (parentScope.isPresent()) {
            found = this.containsMatchingColumn(colRef, parentScope.getExpression());
        }
        return found;
    }
}
