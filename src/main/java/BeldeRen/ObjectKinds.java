package BeldeRen;

/** The kinds of objects a connection lists. */
final class ObjectKinds {
   static final String TABLES = "TABLE", EXPORTED_KEYS = "EXPORTED KEY";

   public String tables() {
      return TABLES;
   }

   public String exportedKeys() {
      return EXPORTED_KEYS;
   }
}
