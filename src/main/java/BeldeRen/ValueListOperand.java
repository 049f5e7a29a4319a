/*
 * Holds the expressions of an IN list, reports whether all of them are constant, and rebuilds the
 * list only when a mapper changes an element.
 */
package BeldeRen;

/**
 * The value list of {@code IN (a, b, ...)}.
 */
public class ValueListOperand extends Expression {
    private final Expression[] values;

    public ValueListOperand(Expression[] values) { this.values = values; }

    public Expression[] getValues() { return values; }

    @Override
    public boolean isConstant() {
        // The list is constant only if every value is; an empty list counts as constant.
        for (Expression v : values) if (!v.isConstant()) return false;
        return true;
    }

    @Override
    public Expression mapChildren(Mapper m) throws Exception {
        Expression[] n = new Expression[values.length];
        boolean changed = false;
        // Each mapped element is compared by identity with the original, and changed becomes true
        // if any of them differs.
        for (int i = 0; i < values.length; i++) changed |= (n[i] = map(m, values[i])) != values[i];
        // Returning this when nothing changed lets callers detect an unchanged tree by identity.
        return changed ? new ValueListOperand(n) : this;
    }
}
