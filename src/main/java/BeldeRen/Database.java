package BeldeRen;

import java.util.function.Function;

/** A database of the server: its name, the DBURL of its provider, and the provider, made on first use. */
final class Database {
   private final String name;
   private final String url;
   private DataProvider provider;
   Catalog catalog;

   public Database() {
      this("INFORMATION_SCHEMA", null);
   }

   public Database(String name) {
      this(name, null);
   }

   public Database(String name, String url) {
      this.name = name;
      this.url = url;
   }

   public String getName() {
      return name;
   }

   public String getUrl() {
      return url;
   }

   public void setProvider(DataProvider provider) {
      this.provider = provider;
   }

   /** The columns of a table of this database, by table name. */
   public Function<String, ColumnInfo[]> getColumns() {
      return table -> {
         try {
            return BaseDatabaseCommand.sharedCache.getColumns(this, table);
         } catch (Exception e) {
            throw new IllegalStateException(Strings.getMessage(e), e);
         }
      };
   }

   /** A statement to run on this database. */
   public PreparedStatementInfo plan(ExpressionHolder holder) {
      PreparedStatementInfo plan = new PreparedStatementInfo();
      plan.catalog = name;
      plan.statement = holder.getContainer();
      return plan;
   }

   public synchronized DataProvider getProvider() {
      try {
         if (provider == null && catalog != null) provider = catalog.providers.createProvider(this);
      } catch (Exception e) {
         throw new IllegalStateException(Strings.getMessage(e), e);
      }
      return provider;
   }
}
