/*
 * Walks an expression tree, descending both sides of each binary expression and skipping
 * non-composite containers. Each select block has its conditions rewritten by a ConditionRewriter2
 * built with this visitor. When JoinSupport.needsRewrite says so, its condition list is then
 * folded into one nested join of the type given at construction.
 */
package BeldeRen;

import java.util.List;

public class JoinVisitor extends ConditionVisitor {

    private JoinType joinType;

    public JoinVisitor(ConditionVisitor rewriter, List<Exception> errors, JoinType joinType) {
        super(rewriter, errors);
        this.joinType = joinType;
    }

    @Override
    public void visit(Container container, RewriteScope scope, RewriteOptions options) throws Exception {
        if (container instanceof CompositeExpression == false) {
            return;
        }

        if (container instanceof BinaryExpression2) {
            visit(((BinaryExpression2) container).getLeft(), scope, options);
            visit(((BinaryExpression2) container).getRight(), scope, options);
        } else { // select block
            SelectBlock selectBlock = (SelectBlock) container;
            ConditionRewriter2 rewriter = new ConditionRewriter2(this, errors, scope, options);
            rewriter.rewrite(selectBlock);

            if (!JoinSupport.needsRewrite(selectBlock)) {
                return;
            }

            ConditionList conditions = selectBlock.getConditions();
            Predicate oldFrom = container.getPredicate();
            // Folds from right to left: for [A, B, C] the loop gives join(B, C), then join(A,
            // join(B, C)), which becomes the only condition. A one-item list is rebuilt around
            // that same item.
            ConditionItem firstCondition = (ConditionItem) conditions.get(conditions.size() - 1);
            for (int i = conditions.size() - 1; i >= 1; i--) {
                ConditionItem secondCondition = (ConditionItem) conditions.get(i - 1);
                boolean resendKeys = joinType == JoinType.LEFT || joinType == JoinType.RIGHT || joinType == JoinType.FULL;
                // For LEFT, RIGHT and FULL joins, a nested right-hand side is wrapped before it is
                // joined.
                if (firstCondition.isNested() && resendKeys) {
                    firstCondition = ConditionItem.wrap(firstCondition).build();
                }
                firstCondition = StatementRewriter.join(secondCondition, firstCondition, joinType, false, false, null);
            }
            ConditionList c = new ConditionList();
            c.add(firstCondition);
            selectBlock.setConditions(c);
            selectBlock.setPredicate(oldFrom);
        }
    }

}
