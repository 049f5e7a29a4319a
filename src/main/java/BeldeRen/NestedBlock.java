package BeldeRen;

/**
 * A {@link Block} wrapping an expression with a qualifier.
 */
public class NestedBlock extends Block {
    public NestedBlock(Object source, String alias, Expression expression, Object options, Object qualifier) {
        super(source, alias, expression, options);
        this.flags = qualifier;
    }

    public Object qualifier() { return flags; }
}
