package BeldeRen;

/**
 * A named value of the connection that queries may read as a column, such as the current tenant.
 */
public class RewriteTarget {
    private final String name;
    private final Object value;

    public RewriteTarget(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public Object getValue() { return value; }
}
