package BeldeRen;

/**
 * The metadata of a connection's tables, as the push-down policy reads it: a column's properties are the attributes of its
 * description (other:optimizedfilter, other:localfilter, other:unsupportedoperators); a table has other:xeroid when it has a
 * key column, and the table properties its connection gives as "table.property" options.
 */
public class AuthProvider {
   public static MetadataCatalog loadMetadata(Connection2 options, Object unused, String schema, String table) throws Exception {
      MetadataCatalog catalog = new MetadataCatalog();
      TableMetadata t = resolveTable(options, null, schema, table, true, false);
      catalog.add(t);
      ColumnInfo[] cols = options.getColumns(null, schema, table);
      if (cols != null) {
         for (ColumnInfo c : cols) {
            ObjectMetadata m = new ObjectMetadata(c.getName(), false);
            for (String p : new String[] {"other:optimizedfilter", "other:localfilter", "other:unsupportedoperators"}) m.set(p, c.getAttribute(p));
            catalog.add(m);
         }
      }
      return catalog;
   }

   public static TableMetadata resolveTable(Connection2 options, String catalog, String schema, String table, boolean withColumns, boolean refresh) throws CommandException {
      TableMetadata t = new TableMetadata(table);
      try {
         ColumnInfo[] cols = options.getColumns(catalog, schema, table);
         boolean keyed = false;
         if (cols != null) for (ColumnInfo c : cols) keyed |= c.isPrimaryKey();
         t.set("other:xeroid", keyed ? "true" : null);
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }
      for (String p : new String[] {"other:xpath", "other:optimizedorderby", "other:sliceColumn"}) t.set(p, options.getOption(table + "." + p));
      return t;
   }
}
