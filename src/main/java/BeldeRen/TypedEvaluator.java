package BeldeRen;

/** An evaluator that knows the type of its value. */
public interface TypedEvaluator {
    DataType getType(EvaluationContext context) throws Exception;
}
