package BeldeRen;

/**
 * A named value given to an operation.
 */
public class OperationVariable {
    private final String name;
    private final Object value;

    public OperationVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public Object getValue() { return value; }
}
