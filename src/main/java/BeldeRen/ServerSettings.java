/*
 * Keeps the settings in a Properties object whose four known names start as empty strings, matches
 * names without regard to case when setting, and tells the listener after every set.
 */
package BeldeRen;

import java.util.Properties;

/** The server's named settings; each change is told to the listener. */
final class ServerSettings {
   public static final String USE_SSL = "UseSSL", COMPRESSION = "Compression", MAX_CONNECTIONS = "MaxConnections",
         MAX_SESSIONS = "MaxSessions";
   private final Properties properties = new Properties();
   private final ServerListener listener;

   public ServerSettings(ServerListener listener) {
      this.listener = listener;
      for (String name : new String[] {USE_SSL, COMPRESSION, MAX_CONNECTIONS, MAX_SESSIONS}) properties.setProperty(name, "");
   }

   public boolean contains(String name) {
      return find(name) != null;
   }

   public void set(String name, String value) {
      String key = find(name);
      // A name found in any case is stored under its existing spelling, e.g. set("usessl", "true")
      // updates UseSSL and reports UseSSL to the listener, while an unknown name is added as
      // given.
      properties.setProperty(key == null ? name : key, value);
      listener.onEvent(key == null ? name : key, value);
   }

   public boolean getBoolean(String name, boolean defaultValue) {
      // Looks up the exact name given, unlike set, which matches without regard to case.
      return Strings.toBoolean(properties.getProperty(name), defaultValue);
   }

   public Properties getProperties() {
      return properties;
   }

   private String find(String name) {
      for (String key : properties.stringPropertyNames()) if (key.equalsIgnoreCase(name)) return key;
      return null;
   }
}
