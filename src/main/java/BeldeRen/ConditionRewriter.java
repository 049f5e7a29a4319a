package BeldeRen;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Moves the non-trivial join conditions of a select block that only has inner joins into its
 * WHERE predicate.
 */
class ConditionRewriter extends ConditionVisitor
{
    /**
     * One normalizer is reused for every select block this visitor rewrites.
     */
    private Normalizer normalizer = new Normalizer();

    /**
     * Creates a new ConditionRewriter instance.
     *
     * @param parent The parent rewrite visitor.
     * @param errors The shared list of errors.
     */
    public ConditionRewriter(ConditionVisitor parent, List<Exception> errors)
    {
        super(parent, errors);
    }

    @Override
    public void visit(Container node, RewriteScope scope, Context context) throws Exception
    {
        // Non-composite nodes are left unchanged.
        if (!(node instanceof CompositeExpression)) return;

        // Binary expressions are not rewritten themselves; only their operands are visited.
        if (node instanceof BinaryExpression2)
        {
            BinaryExpression2 binary = (BinaryExpression2)node;
            this.visit(binary.getLeft(), scope, context);
            this.visit(binary.getRight(), scope, context);
            return;
        }

        // Every other composite is cast to SelectBlock, and any other type fails the cast.
        SelectBlock select = (SelectBlock)node;
        // Apply the nested rewriter to the select block.
        (new ConditionRewriter2(this, this.errors, scope, context)).apply(select);
        // These are read after the nested rewriter ran, so they reflect its changes.
        ConditionList items = select.getItems();
        Predicate where = select.getWhere();
        JoinChain from = select.getFrom();
        // Without a FROM chain there are no join conditions to move.
        if (from == null) return;

        // Determine if all of the joins are inner joins.
        boolean innerOnly = true;
        ConditionList joins = select.getJoins();
        if (joins != null)
        {
            Iterator iterator = joins.iterator();
            while (iterator.hasNext())
            {
                JoinSpec join = (JoinSpec)iterator.next();
                // A single non-inner join disables the rewrite. For outer joins, moving ON
                // conditions into WHERE changes which rows survive.
                if (JoinType.INNER != join.getType())
                {
                    innerOnly = false;
                    break;
                }
            }
        }

        // Do not modify the select block if an outer join is present.
        if (!innerOnly) return;

        // Do not split joins if there are no joins present.
        if (JoinUtils.hasNoJoin(from.getJoin())) return;

        // Move the non-trivial join conditions of the chain into the WHERE predicate.
        JoinChain[] chainRef;
        // Single-slot arrays serve as in/out parameters for extractChain.
        chainRef = new JoinChain[1];
        chainRef[0] = from;
        Predicate[] whereRef;
        whereRef = new Predicate[1];
        whereRef[0] = where;
        extractChain(chainRef, whereRef);

        // Normalize the FROM source.
        JoinChain source = JoinChain.builderFrom(from.getFromSource()).build();
        this.normalizer.normalize(source);

        // Normalize the statements in the condition list.
        for (int i = 0; i < items.size(); i++)
        {
            Statement item = (Statement)items.get(i);
            Statement rewritten = (Statement)StatementRewriter.rewrite(item, null, this.normalizer);
            // Replace only when the rewriter returned a different object.
            if (rewritten != item) items.set(i, rewritten);
        }

        // Update the select block.
        select.setItems(items);
        select.setWhere(whereRef[0]);
        select.setFrom(chainRef[0]);
    }

    /**
     * Moves the non-trivial join conditions of a join chain into the WHERE predicate.
     *
     * @param chainRef Array containing the JoinChain to map, in slot 0.
     * @param whereRef Array containing the WHERE condition to potentially update, in slot 0.
     *
     * @throws Exception if an unhandled error has occured.
     */
    private static void extractChain(JoinChain[] chainRef, Predicate[] whereRef) throws Exception
    {
        JoinChain current = chainRef[0];
        JoinChain result = chainRef[0];
        Predicate originalWhere = whereRef[0];
        // The slot is cleared so that it collects only the extracted conditions. They are merged
        // with the original WHERE at the end.
        whereRef[0] = null;

        Vector chains = new Vector();

        JoinSpec join = current.getJoin();
        while (join != null)
        {
            Predicate condition = join.getCondition();

            // Trivial conditions stay in the join unchanged.
            if (!StatementRewriter.isTrivial(condition))
            {
                // Split the condition, moving its non-trivial parts into the WHERE predicate.
                Predicate[] conditionRef;
                conditionRef = new Predicate[1];
                conditionRef[0] = condition;
                splitConditions(conditionRef, whereRef);

                // Condition extracted; create a new join spec for this branch.
                join = new JoinSpec(join.getType(), join.getNext(), conditionRef[0], join.getAlias(), join.getHint());
            }

            // Update the condition in the current chain and move to the next branch of the join chain.
            chains.add(JoinChain.builder(current.getColumns(), current.getDistinct(), current.getLimit())
                .setFromSource(current.getFromSource())
                .setJoin(join)
                .setGroupBy(current.getGroupBy())
                .setHaving(current.getHaving())
                .setOrderBy(current.getOrderBy())
                .setSetOp(current.getSetOp())
                .setFlags(current.getFlags()).build());

            // Every link is copied into chains, with its possibly rewritten join. The walk ends at
            // the first link without a join.
            current = join.getNext();
            join = current.getJoin();
        }

        // Rebuild the join chain, if one was detected.
        if (chains.size() > 0)
        {
            // Rebuild from the last link backwards, re-pointing each link's join at the rebuilt
            // next one. For links A, B, C: C is kept, B' joins to C, and A' joins to B', which
            // becomes the result.
            result = (JoinChain)chains.get(chains.size() - 1);
            for (int i = chains.size() - 1; i >= 1; i--)
            {
                // Move the join branch from slot i to the one in i-1.
                JoinChain next = result;
                JoinChain previous = (JoinChain)chains.get(i - 1);
                JoinSpec previousJoin = previous.getJoin();
                result = JoinChain.builder(previous.getColumns(), previous.getDistinct(), previous.getLimit())
                    .setFromSource(previous.getFromSource())
                    .setJoin(new JoinSpec(previousJoin.getType(), next, previousJoin.getCondition(),
                        previousJoin.getAlias(), previousJoin.getHint()))
                    .setGroupBy(previous.getGroupBy())
                    .setHaving(previous.getHaving())
                    .setOrderBy(previous.getOrderBy())
                    .setSetOp(previous.getSetOp())
                    .setFlags(previous.getFlags()).build();
            }
        }

        chainRef[0] = result;

        // Merge the extracted condition with the WHERE predicate
        if (originalWhere != null)
        {
            if (whereRef[0] != null)
            {
                // The original WHERE goes on the left and the extracted conditions on the right.
                whereRef[0] = new BinaryExpression(originalWhere, LogicalOperator.And, whereRef[0]);
            }
            else
            {
                whereRef[0] = originalWhere;
            }
        }
    }

    /**
     * Splits a join condition, moving each non-trivial comparison into the WHERE predicate.
     *
     * @param conditionRef Array containing the condition to split, in slot 0.
     * @param whereRef Array containing the WHERE condition to potentially update, in slot 0.
     *
     * @throws Exception if an unhandled error has occured.
     */
    private static void splitConditions(Predicate[] conditionRef, Predicate[] whereRef) throws Exception
    {
        Predicate condition = conditionRef[0];
        Predicate result = conditionRef[0];
        Predicate where = whereRef[0];
        Predicate newWhere = whereRef[0];

        // Only AND is split. Other predicates are moved whole only if they are comparisons, and
        // anything else stays in the join.
        if (condition instanceof BinaryExpression && ((BinaryExpression)condition).getOperator() == LogicalOperator.And)
        {
            BinaryExpression binary = (BinaryExpression)conditionRef[0];
            boolean modified = false;

            // Recursively split the left-hand side.
            Predicate left = (Predicate)binary.getLeft();
            Predicate[] leftRef;
            leftRef = new Predicate[1];
            leftRef[0] = left;
            // Trivial operands are kept as they are, without recursion.
            if (!StatementRewriter.isTrivial(left))
            {
                modified = true;
                splitConditions(leftRef, whereRef);
            }

            // Recursively split the right-hand side.
            Predicate right = (Predicate)binary.getRight();
            Predicate[] rightRef;
            rightRef = new Predicate[1];
            rightRef[0] = right;
            if (!StatementRewriter.isTrivial(right))
            {
                modified = true;
                splitConditions(rightRef, whereRef);
            }

            // Update the expression if the left- or right-hand side was modified.
            if (modified)
            {
                // Rebuild from whatever remains in the join. A side that was moved out becomes
                // null and is dropped. If both sides moved, the join condition itself becomes
                // null.
                if (leftRef[0] != null && rightRef[0] != null)
                {
                    result = new BinaryExpression(leftRef[0], binary.getOperator(), rightRef[0]);
                    newWhere = whereRef[0];
                }
                else if (leftRef[0] != null)
                {
                    result = leftRef[0];
                    newWhere = whereRef[0];
                }
                else if (rightRef[0] != null)
                {
                    result = rightRef[0];
                    newWhere = whereRef[0];
                }
                else
                {
                    result = null;
                    newWhere = whereRef[0];
                }
            }
        }
        else if (condition instanceof ComparisonPredicate)
        {
            ComparisonPredicate comparison = (ComparisonPredicate)condition;
            // A non-trivial comparison leaves the join entirely (the result becomes null) and is
            // ANDed onto the right of the WHERE gathered so far.
            if (!StatementRewriter.isTrivial(comparison))
            {
                // Remove the non-trivial condition from the JOIN and place it in the WHERE clause.
                result = null;

                if (newWhere != null)
                {
                    newWhere = new BinaryExpression(where, LogicalOperator.And, comparison);
                }
                else
                {
                    newWhere = comparison;
                }
            }
        }

        // Update the passed-by-reference variables.
        conditionRef[0] = result;
        whereRef[0] = newWhere;
    }
}
