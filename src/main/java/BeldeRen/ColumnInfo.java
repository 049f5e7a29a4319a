/*
 * Describes one column: where it lives (catalog, schema, table, alias), its name and label, its
 * type code, sizes and flags, boolean traits, and a map of attributes keyed without case. The
 * short constructor sets only name, label, type and size, and leaves nullable and updatable true.
 * The long constructor fills everything and parses "name=value" entries into the map. relabel
 * builds a copy under a new table, alias and label, carrying over every attribute, including any
 * added later through setAttribute.
 */
package BeldeRen;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A column: its table, name, SQL type (java.sql.Types), size, flags and metadata attributes.
 */
public class ColumnInfo implements ColumnMeta {
    private int index;
    private String catalog, schema, table, tableAlias, name, label, description, defaultValue;
    private int sqlType, precision, size, scale, flags;
    private boolean primaryKey, autoIncrement, readOnly, nullable = true, updatable = true, aggregate, volatileValue;
    /**
     * CASE_INSENSITIVE_ORDER makes "Required" and "required" the same key. A later put in
     * different case replaces the value but keeps the first spelling of the key.
     */
    private final Map<String, String> attributes = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ColumnInfo(String name, int sqlType, int size) {
        // The label starts equal to the name. The long constructor replaces it when a label is
        // given.
        this.name = this.label = name;
        this.sqlType = sqlType;
        this.size = size;
    }

    /** A full column description; {@code attributes} holds "name=value" texts. */
    public ColumnInfo(int index, String catalog, String schema, String table, String tableAlias, String name, String label, int sqlType,
            int precision, int size, int scale, int flags, boolean primaryKey, boolean autoIncrement, boolean readOnly, boolean nullable,
            boolean updatable, boolean aggregate, boolean volatileValue, String description, String defaultValue, List attributes) {
        this(name, sqlType, size);
        this.index = index; this.catalog = catalog; this.schema = schema; this.table = table; this.tableAlias = tableAlias;
        // A null label falls back to the column name.
        this.label = label == null ? name : label; this.precision = precision; this.scale = scale; this.flags = flags;
        this.primaryKey = primaryKey; this.autoIncrement = autoIncrement; this.readOnly = readOnly; this.nullable = nullable;
        this.updatable = updatable; this.aggregate = aggregate; this.volatileValue = volatileValue; this.description = description;
        this.defaultValue = defaultValue;
        if (attributes != null)
            for (Object a : attributes) {
                String s = String.valueOf(a);
                int eq = s.indexOf('=');
                // The entry splits at the first '=', so "a=b=c" gives key "a" and value "b=c".
                // Entries without '=' or starting with '=' are skipped, and a repeated key keeps
                // its last value.
                if (eq > 0) this.attributes.put(s.substring(0, eq), s.substring(eq + 1));
            }
    }

    /**
     * The index stays 0 when the short constructor was used.
     */
    public int getIndex() { return index; }
    public String getCatalog() { return catalog; }
    public String getSchema() { return schema; }
    public String getTable() { return table; }
    public String getTableName() { return table; }
    public String getTableAlias() { return tableAlias; }
    public String getName() { return name; }
    public String getColumnName() { return name; }
    public String getLabel() { return label; }
    public String getColumnAlias() { return label; }
    public int getSqlType() { return sqlType; }
    public int getType() { return sqlType; }
    public int getPrecision() { return precision; }
    public int getSize() { return size; }
    public int getScale() { return scale; }
    public int getFlags() { return flags; }
    public boolean isPrimaryKey() { return primaryKey; }
    public boolean isAutoIncrement() { return autoIncrement; }
    public boolean isReadOnly() { return readOnly; }
    public boolean isNullable() { return nullable; }
    public boolean isUpdatable() { return updatable; }
    public boolean isAggregate() { return aggregate; }
    public boolean isVolatile() { return volatileValue; }
    public String getDescription() { return description; }
    public String getDefaultValue() { return defaultValue; }
    public String getAttribute(String key) { return attributes.get(key); }
    public void setAttribute(String key, String value) { attributes.put(key, value); }

    /** This column as it appears in a query's result: another table and label. */
    ColumnInfo relabel(String table, String tableAlias, String label) {
        ColumnInfo c = new ColumnInfo(index, catalog, schema, table, tableAlias, name, label, sqlType, precision, size, scale, flags,
            primaryKey, autoIncrement, readOnly, nullable, updatable, aggregate, volatileValue, description, defaultValue, null);
        c.attributes.putAll(attributes);
        return c;
    }
}
