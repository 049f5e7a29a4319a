/*
 * A column named in an expression, with a mutable list of sub-field names. Its display name is the
 * alias when one is set, else the column name.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/**
 * A column by name, with optional sub-field names.
 */
public class ColumnExpression extends Expression {
    protected final String columnName;
    private final List<String> subfields = new ArrayList<String>();

    public ColumnExpression(String columnName) { this.columnName = columnName; }

    public String getColumnName() { return columnName; }
    public List<String> getSubfields() { return subfields; }

    @Override
    public String getName() { return alias != null ? alias : columnName; }
}
