package BeldeRen;

/**
 * A function call.
 */
public abstract class FunctionExpression extends Expression {
}
