package BeldeRen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The server's provider factories and system table providers; makes the provider of a database. */
final class ProviderRegistry {
   private final Map<String, ProviderBaseFactory> factories = new HashMap<>();
   final List<SystemTableProvider> systemProviders = new ArrayList<>();
   Catalog catalog;

   public void register(String name, ProviderBaseFactory factory) {
      factories.put(name, factory);
   }

   public void add(Object provider) {
      systemProviders.add((SystemTableProvider) provider);
   }

   public <T> T find(Class<T> type) {
      for (Object p : systemProviders) if (p.getClass() == type) return type.cast(p);
      return null;
   }

   /** A user database (one with a DBURL) gets its provider from the ProviderBase factory; the others are INFORMATION_SCHEMA's. */
   public DataProvider createProvider(Database database) throws Exception {
      if (database.getUrl() != null) return factories.get("ProviderBase").create(database);
      return new ProviderBase(new ConnectionWrapper(new InformationSchema(catalog, systemProviders), QueryStatement.class.getSimpleName(), "SYSTEM VIEW"));
   }
}
