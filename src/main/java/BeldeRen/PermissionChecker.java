package BeldeRen;

/**
 * Privileges on a database: a signed-in user holds all privileges (USER_PRIVILEGES lists them) on each database that exists,
 * but INFORMATION_SCHEMA and mysql are read-only (SELECT alone, as in MySQL).
 */
final class PermissionChecker {
   private final Database schema;
   private Catalog catalog;
   private String permission;

   private PermissionChecker(Database schema) {
      this.schema = schema;
   }

   public static PermissionChecker forSchema(Catalog catalog, Database schema) {
      return new PermissionChecker(schema != null ? catalog.find(schema.getName()) : null);
   }

   /** The check of a statement: it needs the privilege of its kind (SELECT, INSERT, UPDATE, DELETE, EXECUTE). */
   public static PermissionChecker create(Catalog catalog, ExpressionHolder statement) {
      PermissionChecker checker = new PermissionChecker(null);
      checker.catalog = catalog;
      checker.permission = statement.getType().name();
      return checker;
   }

   /** Whether the user holds the statement's privilege on the database; an unknown one is left to the lookup that reports it. */
   public boolean isAllowed(String user, String database) {
      Database named = database == null ? null : catalog.find(database);
      return named == null || forSchema(catalog, named).isGranted(user, permission);
   }

   public boolean isGranted(String user, String permission) {
      return schema != null && user != null && PrivilegesProvider.PRIVILEGES.contains(permission)
            && (permission.equals("SELECT") || !schema.getName().equalsIgnoreCase("INFORMATION_SCHEMA") && !schema.getName().equalsIgnoreCase("mysql"));
   }
}
