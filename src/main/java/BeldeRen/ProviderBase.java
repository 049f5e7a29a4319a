package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/** A database's provider: its tables, columns and statements through the adapter over its connection. */
final class ProviderBase implements DataProvider {
   private final AdapterConnection connection;

   public ProviderBase(AdapterConnection connection) {
      this.connection = connection;
   }

   public String getTableClass() {
      return connection.getTableClass();
   }

   /** Its views, as the connection's sys_tables lists them. */
   public List<String> getViews() throws Exception {
      List<String> views = new ArrayList<>();
      ResultHandle rows = connection.executeQuery("SELECT TableName FROM sys_tables WHERE TableType = 'VIEW'", new ParameterList());
      while (rows.next()) views.add((String) rows.getValue(0));
      rows.close();
      return views;
   }

   @Override
   public String[] getTables() throws Exception {
      List<String> names = new ArrayList<>();
      for (SchemaObject table : connection.getTables(null, null, null)) names.add(table.getName());
      return names.toArray(new String[0]);
   }

   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
      return connection.prepareStatement(ExpressionHolder.parse("SELECT * FROM `" + table + "`", ParserOptions.defaults())).getColumns();
   }

   /** Runs a whole statement (the engine of the connection does its joins, filters, grouping and order). */
   @Override
   public QueryResult execute(Container statement, ParameterList parameters) throws Exception {
      return connection.executeQuery(statement.toString(), parameters);
   }
}
