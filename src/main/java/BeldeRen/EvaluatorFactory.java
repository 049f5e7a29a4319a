package BeldeRen;

/** Makes the evaluator of an expression. */
public interface EvaluatorFactory {
    ExpressionEvaluator create(Expression e);
}
