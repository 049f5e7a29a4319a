package BeldeRen;

/** Privileges on a database: a signed-in user holds all privileges (USER_PRIVILEGES lists them) on each database that exists. */
final class PermissionChecker {
   private final Database schema;

   private PermissionChecker(Database schema) {
      this.schema = schema;
   }

   public static PermissionChecker forSchema(Catalog catalog, Database schema) {
      return new PermissionChecker(schema != null ? catalog.find(schema.getName()) : null);
   }

   public boolean isGranted(String user, String permission) {
      return schema != null && user != null && PrivilegesProvider.PRIVILEGES.contains(permission);
   }
}
