package BeldeRen;

/**
 * A parameter: {@code ?} (by position) or {@code @name}.
 */
public class ParameterExpression extends Expression {
    private final String parameterName;
    private final int index;
    private EvalResult bound;

    public ParameterExpression(String parameterName, int index) {
        this.parameterName = parameterName;
        this.index = index;
    }

    public String getParameterName() { return parameterName; }
    public int getIndex() { return index; }
    public EvalResult getBound() { return bound; }

    /** Gives the parameter its value for a run; a bound parameter is a constant. */
    public void bind(Object value) { bound = EvalResult.of(value); }

    @Override
    public boolean isConstant() { return bound != null; }

    @Override
    public String getName() { return alias != null ? alias : parameterName; }
}
