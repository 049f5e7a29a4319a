/*
 * Holds a name, a table flag and a case-insensitive map of string properties for one table or
 * column.
 */
package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * The metadata properties of a table or a column, such as {@code other:optimizedfilter}.
 */
public class ObjectMetadata {
    private final String name;
    private final boolean table;
    /**
     * Keys ignore case, so a value set under "Other:OptimizedFilter" is found by
     * getProperty("other:optimizedfilter").
     */
    private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ObjectMetadata(String name, boolean table) {
        this.name = name;
        this.table = table;
    }

    /**
     * A null value is ignored: it neither stores null nor removes an earlier value. Returns this
     * for chaining.
     */
    public ObjectMetadata set(String property, String value) {
        if (value != null) properties.put(property, value);
        return this;
    }

    public String getName() { return name; }
    public boolean hasTable() { return table; }
    public String getProperty(String property) { return properties.get(property); }
}
