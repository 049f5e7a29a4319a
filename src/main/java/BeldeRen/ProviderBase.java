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
