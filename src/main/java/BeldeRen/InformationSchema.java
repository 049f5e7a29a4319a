/*
 * Serves a read-only information schema over the catalog. Three built-in tables are described and
 * filled from the catalog's databases, and any other name goes to the first system provider that
 * lists it. getColumns gives a table's layout, and execute checks the statement, then pairs that
 * layout with rows built for the table.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/** The tables of INFORMATION_SCHEMA (and mysql): SCHEMATA, TABLES and COLUMNS of the catalog, and the system providers' tables. */
final class InformationSchema implements Connection2 {
   private final Catalog catalog;
   private final List<SystemTableProvider> providers;

   public InformationSchema(Catalog catalog, List<SystemTableProvider> providers) {
      this.catalog = catalog;
      this.providers = providers;
   }

   @Override
   public String[] getTables() {
      List<String> names = new ArrayList<>(List.of("SCHEMATA", "TABLES", "COLUMNS"));
      for (SystemTableProvider p : providers) names.addAll(List.of(p.getTables()));
      return names.toArray(new String[0]);
   }

   @Override
   public ColumnInfo[] getColumns(String catalogName, String schema, String table) {
      // Built-in names match in upper case. Other names are looked up without case, and the
      // provider is asked with the upper-cased name; null comes back when no provider lists the
      // table.
      switch (table.toUpperCase()) {
         case "SCHEMATA": return SystemTableProvider.columns(table, "CATALOG_NAME", "SCHEMA_NAME", "DEFAULT_CHARACTER_SET_NAME");
         case "TABLES": return SystemTableProvider.columns(table, "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "TABLE_TYPE", "ENGINE");
         case "COLUMNS":
            return SystemTableProvider.columns(table, "TABLE_CATALOG", "TABLE_SCHEMA", "TABLE_NAME", "COLUMN_NAME", "ORDINAL_POSITION#",
                  "COLUMN_DEFAULT", "IS_NULLABLE", "DATA_TYPE", "COLUMN_TYPE", "COLUMN_KEY", "EXTRA");
      }
      SystemTableProvider p = provider(table);
      return p == null ? null : p.getColumns(table.toUpperCase());
   }

   @Override
   public QueryResult execute(Container statement, ParameterList parameters) throws Exception {
      String table = statement.getTableName();
      ColumnInfo[] columns = table == null ? null : getColumns(null, null, table);
      // The statement type is checked first, so a non-SELECT on an unknown table reports read-only
      // rather than unknown.
      if (statement.getType() != StatementType.SELECT) throw ExceptionFactory.create("MySQL", "The table {0} is read-only.", table);
      if (columns == null) throw ExceptionFactory.create("MySQL", "Unknown table '{0}' in information_schema", table);
      // rows relies on the null-columns check above: a provider table is only reached here once
      // some provider lists it.
      return new ResultSet(columns, rows(table.toUpperCase()));
   }

   private SystemTableProvider provider(String table) {
      for (SystemTableProvider p : providers) for (String t : p.getTables()) if (t.equalsIgnoreCase(table)) return p;
      return null;
   }

   private List<Object[]> rows(String table) throws Exception {
      List<Object[]> rows = new ArrayList<>();
      if (!table.equals("SCHEMATA") && !table.equals("TABLES") && !table.equals("COLUMNS")) return provider(table).getRows(table);
      for (Database d : catalog.list()) {
         if (table.equals("SCHEMATA")) {
            rows.add(new Object[] {"def", d.getName(), "utf8mb4"});
            continue;
         }
         List<String> views = table.equals("TABLES") && d.getUrl() != null && d.getProvider() instanceof ProviderBase ? ((ProviderBase) d.getProvider()).getViews() : List.of();
         // The mysql database lists no tables here, so it appears only in SCHEMATA.
         for (String t : d.getName().equalsIgnoreCase("mysql") ? new String[0] : d.getProvider().getTables()) {
            if (table.equals("TABLES")) {
               // A name the provider reports as a view is typed VIEW; otherwise the provider's
               // table class or BASE TABLE is used. The engine is MEMORY for a database without a
               // URL.
               rows.add(new Object[] {"def", d.getName(), t, views.contains(t) ? "VIEW" : d.getProvider() instanceof ProviderBase ? ((ProviderBase) d.getProvider()).getTableClass() : "BASE TABLE", d.getUrl() == null ? "MEMORY" : "Xero"});
               continue;
            }
            ColumnInfo[] columns = d.getColumns().apply(t);
            for (int i = 0; columns != null && i < columns.length; i++) {
               String type = new MySqlDialect().getTypeMap().getName(columns[i].getType());
               // ORDINAL_POSITION counts from 1, so the third column gets 3. The dialect's type
               // name fills both type columns, and key and extra are empty strings when unset.
               rows.add(new Object[] {"def", d.getName(), t, columns[i].getName(), (long) i + 1, columns[i].getDefaultValue(),
                     columns[i].isNullable() ? "YES" : "NO", type, type, columns[i].isPrimaryKey() ? "PRI" : "",
                     columns[i].isAutoIncrement() ? "auto_increment" : ""});
            }
         }
      }
      return rows;
   }
}
