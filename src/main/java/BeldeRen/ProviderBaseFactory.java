package BeldeRen;

/** Makes the provider of a user database from its DBURL: the connection string of the Xero connection it wraps. */
final class ProviderBaseFactory {
   private final Catalog catalog;
   private final ServerConfig config;

   public ProviderBaseFactory(Catalog catalog, ServerConfig config) {
      this.catalog = catalog;
      this.config = config;
   }

   public DataProvider create(Database database) throws Exception {
      ConnectionWrapper connection = new ConnectionWrapper(new XeroConnection(database.getUrl()), QueryStatement.class.getSimpleName(), "BASE TABLE");
      connection.open();
      return new ProviderBase(connection);
   }
}
