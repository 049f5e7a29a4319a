package BeldeRen;

/** Makes the provider of a user database from its DBURL: the connection string of the Xero connection behind it. */
final class ProviderBaseFactory {
   private final Catalog catalog;
   private final ServerConfig config;

   public ProviderBaseFactory(Catalog catalog, ServerConfig config) {
      this.catalog = catalog;
      this.config = config;
   }

   public DataProvider create(Database database) throws Exception {
      return new ProviderBase(new XeroConnection(database.getUrl()));
   }
}
