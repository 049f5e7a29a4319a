/*
 * Pairs a fixed name and value with a type that can be set later; the type stays null until
 * setType is called.
 */
package BeldeRen;

/**
 * A named parameter value.
 */
public class Parameter {
    private final String name;
    private final Object value;
    private Object type;

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public Object getValue() { return value; }
    public Object getType() { return type; }
    public void setType(Object type) { this.type = type; }
}
