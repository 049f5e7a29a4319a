package BeldeRen;

/**
 * The metadata a rewrite can look up.
 */
public interface RewriteScope {
    ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    default ColumnInfo[] getColumnMetas(String catalog, String schema, String table) throws Exception { return getColumns(catalog, schema, table); }
}
