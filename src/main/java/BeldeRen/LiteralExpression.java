/*
 * Makes every literal subclass constant by fixing isConstant to true.
 */
package BeldeRen;

/**
 * A literal value.
 */
public abstract class LiteralExpression extends Expression {
    @Override
    public boolean isConstant() { return true; }
}
