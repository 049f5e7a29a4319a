package BeldeRen;

/**
 * A table's identity.
 */
public interface TableInfo {
    String getCatalog();
    String getSchema();
    String getName();
}
