/*
 * Keeps the server's databases in the order they were added and finds one by name, ignoring case.
 * The constructor registers the catalog with its provider registry, and add() points each database
 * back to the catalog. find, add and list synchronize on the catalog.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.List;

/** The server's databases, found by name without case. */
final class Catalog {
   final ProviderRegistry providers;
   private final List<Database> databases = new ArrayList<>();

   public Catalog(ProviderRegistry providers) {
      this.providers = providers;
      providers.catalog = this;
   }

   public synchronized Database find(String name) {
      // The first database in insertion order wins when two names differ only in case. The result
      // is null when no name matches.
      for (Database d : databases) if (d.getName().equalsIgnoreCase(name)) return d;
      return null;
   }

   public Database getSchema(String name) {
      return find(name);
   }

   /** A statement on the catalog's databases. */
   public ExpressionHolder parse(String sql) throws CommandException {
      return ExpressionHolder.parse(sql, new MySqlDialect().getOptions());
   }

   public synchronized void add(Database database) {
      database.catalog = this;
      databases.add(database);
   }

   public synchronized List<Database> list() {
      // Returns a copy, so callers can iterate over it without holding the lock.
      return new ArrayList<>(databases);
   }
}
