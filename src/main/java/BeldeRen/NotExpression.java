/*
 * Represents a logical negation of one operand expression, which is constant exactly when its
 * operand is.
 */
package BeldeRen;

/**
 * {@code NOT operand}.
 */
public class NotExpression extends Predicate {
    private final Expression operand;

    public NotExpression(Expression operand) { this.operand = operand; }

    public Expression getOperand() { return operand; }

    @Override
    public boolean isConstant() { return operand.isConstant(); }

    @Override
    public Expression mapChildren(Mapper m) throws Exception {
        // Returns this same instance when mapping leaves the operand unchanged, so callers can
        // tell by identity that nothing was rewritten.
        Expression o = map(m, operand);
        return o == operand ? this : new NotExpression(o);
    }
}
