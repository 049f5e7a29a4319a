/*
 * Builds USER_PRIVILEGES as every configured user crossed with PRIVILEGES; PermissionChecker also
 * reads PRIVILEGES, so the table and the checks use one list.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The users' privileges: INFORMATION_SCHEMA.USER_PRIVILEGES. Each user of the server holds every privilege the server knows. */
final class PrivilegesProvider extends SystemTableProvider {
   static final List<String> PRIVILEGES = Arrays.asList("SELECT", "INSERT", "UPDATE", "DELETE", "EXECUTE", "SHOW DATABASES");

   public PrivilegesProvider(MySqlServer server) {
      super(server);
   }

   @Override
   public String[] getTables() {
      return new String[] {"USER_PRIVILEGES"};
   }

   @Override
   public ColumnInfo[] getColumns(String table) {
      return columns(table, "GRANTEE", "TABLE_CATALOG", "PRIVILEGE_TYPE", "IS_GRANTABLE");
   }

   @Override
   public List<Object[]> getRows(String table) {
      List<Object[]> rows = new ArrayList<>();
      for (String user : server.config.users.keySet())
         for (String privilege : PRIVILEGES) rows.add(new Object[] {"'" + user + "'@'%'", "def", privilege, "NO"});
      return rows;
   }
}
