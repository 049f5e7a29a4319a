/*
 * A block that keeps an optional label and, through its first constructor, a condition list of
 * arguments.
 */
package BeldeRen;

/**
 * A {@link Block} with a label.
 */
public class LabeledBlock extends Block {
    private String label;

    public LabeledBlock(Object source, String alias, Expression expression, boolean labeled, Object options, ConditionList args) {
        super(source, alias, expression, options);
        this.args = args;
        // The alias becomes the label only when labeled is true; otherwise getLabel returns null.
        this.label = labeled ? alias : null;
    }

    public LabeledBlock(int start, int end, ConditionList conditions, Object scope, Object options, String label) {
        super(start, end, conditions, scope, options);
        this.label = label;
    }

    public ConditionList arguments() { return args; }

    @Override
    public String getLabel() { return label; }
}
