package BeldeRen;

/**
 * Constant folding for boolean conditions.  Uses {@link ConstantEvaluator}
 * to evaluate constant sub-expressions and removes operands which are redundant.
 * <p>
 * Simplification is performed in the following cases:
 * <ul>
 * <li>Wholly constant expressions are replaced by the matching value from {@link Constants}.
 * <li>A constant operand of an AND that is true, or of an OR that is false, is dropped
 * and only the other operand is kept.
 * <li>Comparisons and negations are rebuilt from their simplified operands.
 * </ul>
 */
public class ConstantFoldingRewriter extends ExpressionRewriter {

    /**
     * This value is passed unchanged to every ConstantEvaluator call, so isConstant and evaluate
     * judge each expression the same way.
     */
    private boolean assumedValue;

    public ConstantFoldingRewriter(boolean assumedValue) {
        this.assumedValue = assumedValue;
    }

    /**
     * Folds predicates; any other expression is handled by the base class.
     */
    @Override
    protected Expression simplifyExpression(Expression expression) throws Exception {
        if (expression instanceof Predicate) {
            return foldConstants(expression);
        } else {
            return super.simplifyExpression(expression);
        }
    }

    @Override
    protected Statement simplifyStatement(Statement statement) throws Exception {

        if (statement instanceof Block) {
            Block block = (Block) statement;
            // simplify every condition of the block
            ConditionList copy = block.getConditions();
            ConditionList newConditions = new ConditionList();
            // Changes are detected by identity, so a condition counts as changed only when a new
            // node is returned.
            boolean assignmentsRemoved = false;
            for (Expression condition : (ConditionList<Expression>) copy) {
                Expression newCondition = simplifyExpression(condition);
                if (newCondition != condition) {
                    assignmentsRemoved = true;
                }
                newConditions.add(newCondition);
            }

            // rebuild the block only when one of its conditions changed
            if (assignmentsRemoved) {
                // LabelledBlocks behave differently!
                if (statement instanceof LabeledBlock) {
                    // LabeledBlock must be rebuilt as a LabeledBlock. Rebuilding it as a plain
                    // Block would drop its label.
                    LabeledBlock labeledBlock = (LabeledBlock) statement;
                    Block newBlock = new LabeledBlock(
                            labeledBlock.getStart(),
                            labeledBlock.getEnd(),
                            newConditions,
                            labeledBlock.getScope(), labeledBlock.getOptions(),
                            labeledBlock.getLabel());
                    return newBlock;
                } else {
                    return new Block(block.getStart(), block.getEnd(), newConditions, block.getScope(), block.getOptions());
                }
            }
            // Unchanged blocks are returned as the same object so callers can detect "no change"
            // by identity.
            return statement;
        }
        return super.simplifyStatement(statement);
    }

    @Override
    protected Predicate simplifyPredicate(Predicate predicate) throws Exception {

        if (predicate == null) {
            return null;
        }
        Expression newCondition = foldConstants(predicate);
        if (newCondition instanceof Predicate) {
            return (Predicate) newCondition;
        } else if (newCondition == Constants.trueValue()) {
            return null;
        } else {
            return ComparisonPredicate.ALWAYS_FALSE;
        }
    }


    /**
     * Folds constant nodes away.  A wholly constant expression is replaced
     * by a constant; an AND or OR drops a constant operand that does not
     * affect its result.  Comparisons and negations are rebuilt when their
     * operands were simplified.
     */
    private Expression foldConstants(Expression expression) throws Exception {

        // A wholly constant expression collapses to one of the shared Constants instances. Callers
        // compare against those instances with ==.
        if (ConstantEvaluator.isConstant(expression, assumedValue)) {
            EvalResult value = ConstantEvaluator.evaluate(expression, assumedValue);

            // an undefined value stays undefined
            if (value == EvalResult.undefined()) {
                return Constants.undefinedValue();
            } else {
                // asBoolean(false) makes any non-true result fold to falseValue.
                if (value.asBoolean(false)) {
                    return Constants.trueValue();
                } else {
                    return Constants.falseValue();
                }
            }
        }

        // expression is a binary expression or predicate
        if (expression instanceof BinaryExpression) {

            BinaryExpression binary = (BinaryExpression) expression;

            Expression originalLeft = binary.getLeft();
            Expression originalRight = binary.getRight();

            // try to absorb any internal operands
            Expression newLeft = foldConstants(originalLeft);
            Expression newRight = foldConstants(originalRight);

            // For AND, only a constant TRUE operand is dropped: TRUE AND x gives x. OR, below,
            // drops only a constant FALSE operand: FALSE OR x gives x.
            if (LogicalOperator.And == binary.getOperator()) {
                // process 'and'
                if (ConstantEvaluator.isConstant(newLeft, assumedValue)
                        && !ConstantEvaluator.isConstant(newRight, assumedValue)) {
                    // left hand is constant and the right isn't
                    // drop the left condition when it is true
                    if (isConstantTrue(newLeft, assumedValue)) {
                        return newRight;
                    }
                } else if (!ConstantEvaluator.isConstant(newLeft, assumedValue)
                        && ConstantEvaluator.isConstant(newRight, assumedValue)) {
                    // right hand is constant and the left isn't
                    // drop The TRUE conditions
                    if (isConstantTrue(newRight, assumedValue)) {
                        return newLeft;
                    }
                } else if (originalLeft != newLeft
                        || originalRight != newRight) {
                    // just create a new binary node with the new operands.  Things haven't changed enough to remove it
                    return new BinaryExpression(newLeft, LogicalOperator.And, newRight);
                }
            } else if (LogicalOperator.Or == binary.getOperator()) {
                // process 'or'
                if (ConstantEvaluator.isConstant(newLeft, assumedValue) && !ConstantEvaluator.isConstant(newRight, assumedValue)) {
                    // left hand is constant and the right isn't
                    // when left constant is false then drop it.
                    if (isConstantFalse(newLeft, assumedValue)) {
                        return newRight;
                    }
                } else if (!ConstantEvaluator.isConstant(newLeft, assumedValue) && ConstantEvaluator.isConstant(newRight, assumedValue)) {
                    // right hand is constant and the left isn't
                    // when right constant is false then drop it.
                    if (isConstantFalse(newRight, assumedValue)) {
                        return newLeft;
                    }
                } else if (originalLeft != newLeft
                        || originalRight != newRight) {
                    // just create a new binary node with the new operands.  Things haven't changed enough to remove it
                    return new BinaryExpression(newLeft, LogicalOperator.Or, newRight);
                }
            }
        } else if (expression instanceof ComparisonPredicate) {

            ComparisonPredicate comparePredicate = (ComparisonPredicate) expression;
            Expression originalFirst = comparePredicate.getFirst();
            Expression originalSecond = comparePredicate.getSecond();
            // try to simplify any expressions found within the predicate
            Expression newFirst = simplifyExpression(originalFirst);
            Expression newSecond = simplifyExpression(originalSecond);

            if (originalFirst != newFirst || originalSecond != newSecond) {
                // rebuild the predicate with the new ones
                return new ComparisonPredicate(newFirst, comparePredicate.getOperator(), comparePredicate.getModifier(), newSecond, comparePredicate.getFlags());
            }
        } else if (expression instanceof NotExpression) {
            // try to simply any sub components
            Expression internal = ((NotExpression) expression).getOperand();
            Expression newInternal = simplifyExpression(internal);
            if (internal != newInternal) {
                return new NotExpression(newInternal);
            }
        }
        // nothing further to do
        return expression;
    }

    /**
     * See if this expression is definitely equal to false.
     * If so we can then just return the other clause.
     */
    private static boolean isConstantFalse(Expression expression, boolean assumedValue) {

        // Only a BOOLEAN result counts. The default of true keeps a value that cannot be read as
        // boolean from being taken as false. Evaluation errors also count as "not false", so the
        // operand is kept.
        try {
            EvalResult result = ConstantEvaluator.evaluate(expression, assumedValue);
            if (result != null && ValueType.BOOLEAN == result.getType()) {
                return false == result.asBoolean(true);
            }
        } catch (Exception e) {
            // an expression that cannot be evaluated is not treated as false
        }
        return false;
    }

    /**
     * See if this expression is definitely equal to true.
     * If so we can then just return the other clause.
     */
    private static boolean isConstantTrue(Expression expression, boolean assumedValue) {

        try {
            // Mirrors isConstantFalse. The default of false keeps an unreadable value from being
            // taken as true.
            EvalResult result = ConstantEvaluator.evaluate(expression, assumedValue);
            if (result != null && ValueType.BOOLEAN == result.getType()) {
                return true == result.asBoolean(false);
            }
        } catch (Exception e) {
            // an expression that cannot be evaluated is not treated as true
        }
        return false;
    }
}
