package BeldeRen;

/** A connection the metadata executor runs on: its settings, the permissions it grants and the rows it has served. */
public interface DriverConnection extends ConnectionHandle {
   default boolean getBoolean(String name, boolean defaultValue) {
      return Strings.toBoolean(getProperty(name), defaultValue);
   }

   /** ProviderPermissions: "All", or a comma list (select, diskio, ...). */
   default String getPermissions() {
      return Strings.coalesce(getProperty("ProviderPermissions"), "All");
   }

   UsageTracker getUsageTracker();
}
