package BeldeRen;

/**
 * A select item whose value is a constant.
 */
public class ValueColumn extends SelectColumn {
    public ValueColumn(String name, Constants value) { super(null, name, value); }
}
