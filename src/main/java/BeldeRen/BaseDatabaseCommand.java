/*
 * Base for database commands, resolving which data provider or catalog entry a statement on zero,
 * one or several named databases should run on. Every resolution reads the session's catalog,
 * current database and configuration. A name list of length zero falls back to the current
 * database, else INFORMATION_SCHEMA. Several names need the configured cross-database provider.
 * The reserved system names always use their own catalog entry, even when a cross-database
 * provider exists.
 */
package BeldeRen;

abstract class BaseDatabaseCommand implements CommandHandler {
   protected final ClientBridge connection;
   protected SessionState database;
   protected final QueryParser parser;
   /**
    * Static, so one cache is shared by every command instance, not one per session.
    */
   protected static final SchemaCache sharedCache = new SchemaCache();

   protected BaseDatabaseCommand(ClientBridge conn, SessionState db) {
      this.database = db;
      this.connection = conn;
      // The parser is built from the session passed in here.
      this.parser = new QueryParser(this.database);
   }

   /**
    * Looks up a single name with no fallback and no cross-database routing; an unknown name throws
    * an ApiException.
    */
   protected DataProvider getDatabase(String name) throws Exception {
      Database entry = this.database.getCatalog().find(name);
      if (entry != null) {
         return entry.getProvider();
      } else {
         throw ExceptionFactory.create(new ApiException(Messages.format("Unknown database '{0}'.", new Object[]{name})));
      }
   }

   /**
    * Picks the provider: several names give the cross-database provider or throw if none is set.
    * One name, or the current or default one, must exist in the catalog. User databases prefer the
    * cross-database provider when set, and the reserved names always use their own provider.
    */
   protected DataProvider resolveDatabase(String[] names) throws Exception {
      if (names.length > 1) {
         if (this.database.getConfig().crossDatabaseProvider == null) {
            throw new UnsupportedQueryException(Messages.get("The Query on multiple databases is not supported."));
         }

         return this.database.getConfig().crossDatabaseProvider;
      } else {
         if (names.length == 0) {
            if (this.database.hasCurrentDatabase()) {
               names = new String[]{this.database.getCurrentDatabase()};
            } else {
               names = new String[]{"INFORMATION_SCHEMA"};
            }
         }

         Database entry = this.database.getCatalog().find(names[0]);
         if (entry == null) {
            throw ExceptionFactory.create(new ApiException(Messages.format("Unknown database '{0}'.", new Object[]{names[0]})));
         } else if (!Strings.equalsIgnoreCase("INFORMATION_SCHEMA", names[0]) && !Strings.equalsIgnoreCase("mysql", names[0]) && !Strings.equalsIgnoreCase("CData", names[0])) {
            if (this.database.getConfig().crossDatabaseProvider != null) {
               return this.database.getConfig().crossDatabaseProvider;
            } else {
               return entry.getProvider();
            }
         } else {
            return entry.getProvider();
         }
      }
   }

   /** The database a statement on these databases runs on: the one named, else the current one, else INFORMATION_SCHEMA. */
   protected Database getTableExecutor(String[] names) throws Exception {
      // Called only for its checks: it throws for an unknown database, or for several names when
      // no cross-database provider is set.
      resolveDatabase(names);
      return this.database.getCatalog().find(names.length > 0 ? names[0] : this.database.hasCurrentDatabase() ? this.database.getCurrentDatabase() : "INFORMATION_SCHEMA");
   }

   /**
    * Runs the condition visitor over the statement's condition only for a single user database.
    * Several names, no condition, or a reserved system database return at once without visiting.
    */
   protected void checkDatabaseAccess(ExpressionHolder holder, String[] names) throws Exception {
      if (names.length > 1) {
         ;
      } else if (holder.getCondition() == null) {
         ;
      } else {
         if (names.length == 0) {
            if (this.database.hasCurrentDatabase()) {
               names = new String[]{this.database.getCurrentDatabase()};
            } else {
               names = new String[]{"INFORMATION_SCHEMA"};
            }
         }

         if (Strings.equalsIgnoreCase("INFORMATION_SCHEMA", names[0])) {
            ;
         } else if (Strings.equalsIgnoreCase("mysql", names[0])) {
            ;
         } else {
            Object result = null;
            ConditionVisitor visitor;
            // The second constructor argument is 1 without a cross-database provider and 3 with
            // one; only the latter case also receives the database name.
            if (this.database.getConfig().crossDatabaseProvider == null) {
               visitor = new DatabaseConditionVisitor(null, 1);
            } else {
               visitor = new DatabaseConditionVisitor(null, 3);
               ((DatabaseConditionVisitor)visitor).setDatabaseName(names[0]);
            }

            visitor.visit(holder.getContainer(), null, VisitState.of(holder.getContainer()));
         }
      }
   }
}
