/*
 * Maps java.sql.Types codes to type names, with a shared standard table and independent copies of
 * it.
 */
package BeldeRen;

import java.sql.JDBCType;
import java.util.HashMap;
import java.util.Map;

/** A dialect's names of the SQL types (java.sql.Types codes). */
final class TypeMapping {
   public static final TypeMapping STANDARD = new TypeMapping();
   private final Map<Integer, String> names = new HashMap<>();

   static {
      // Fills STANDARD from every JDBCType, keyed by its Types code and holding the lower-cased
      // name, so Types.INTEGER maps to "integer".
      for (JDBCType t : JDBCType.values()) STANDARD.names.put(t.getVendorTypeNumber(), t.getName().toLowerCase());
   }

   public TypeMapping copy() {
      TypeMapping copy = new TypeMapping();
      // The copy has its own map, so later changes to either map do not affect the other.
      copy.names.putAll(names);
      return copy;
   }

   public String getName(int sqlType) {
      // A code missing from the map gives "varchar".
      return names.getOrDefault(sqlType, "varchar");
   }
}
