package BeldeRen;

/** What a statement is on: its table (or procedure) and the database it names, null when it names none. */
final class DatabaseCriteria {
   private final String objectName;
   private final String databaseName;

   private DatabaseCriteria(String objectName, String databaseName) {
      this.objectName = objectName;
      this.databaseName = databaseName;
   }

   public static DatabaseCriteria of(String objectName, String databaseName) {
      return new DatabaseCriteria(objectName, databaseName);
   }

   public String getObjectName() {
      return objectName;
   }

   public String getDatabaseName() {
      return databaseName;
   }
}
