package BeldeRen;

/** The flags of a query: SCHEMA_ONLY asks for the columns without the rows. */
public class ResultSettings {
   public static final int SCHEMA_ONLY = 1;

   public static boolean isSchemaOnly(int settings) {
      return (settings & SCHEMA_ONLY) != 0;
   }
}
