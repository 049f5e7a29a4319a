package BeldeRen;

/**
 * A boolean expression.
 */
public abstract class Predicate extends Expression {
}
