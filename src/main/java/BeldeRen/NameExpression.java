package BeldeRen;

/**
 * A bare name used as an argument (a date part, a type name); its value is the name.
 */
public class NameExpression extends Expression {
    private final String name;

    public NameExpression(String name) { this.name = name; }

    @Override
    public String getName() { return name; }

    @Override
    public boolean isConstant() { return true; }
}
