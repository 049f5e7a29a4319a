package BeldeRen;

import java.util.TreeMap;

/**
 * A connection to Xero, opened from a connection string ("Name=Value;..."; names without case; values may be quoted).
 * Unset properties take their defaults from XeroConnectionProperties3.
 */
public class XeroConnection {
   private static final TreeMap<String, String> DEFAULTS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   private final TreeMap<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

   static {
      String[] table = XeroConnectionProperties3.INSTANCE.getPropertyMetadata();
      for (int i = 0; i + 3 < table.length; i += 19) {
         DEFAULTS.put(table[i], table[i + 3]);
      }
   }

   public XeroConnection(String connectionString) throws CommandException {
      String s = Strings.coalesce(connectionString, "");
      int i = 0;
      while (i < s.length()) {
         int eq = s.indexOf('=', i);
         if (eq < 0) {
            if (!s.substring(i).isBlank()) {
               throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Invalid connection string near [" + s.substring(i) + "]."));
            }
            break;
         }
         String name = s.substring(i, eq).trim();
         int j = eq + 1;
         while (j < s.length() && s.charAt(j) == ' ') {
            j++;
         }
         String value;
         if (j < s.length() && (s.charAt(j) == '\'' || s.charAt(j) == '"')) {
            int end = s.indexOf(s.charAt(j), j + 1);
            if (end < 0) {
               throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Unterminated quote in the value of " + name + "."));
            }
            value = s.substring(j + 1, end);
            i = s.indexOf(';', end) < 0 ? s.length() : s.indexOf(';', end) + 1;
         } else {
            int end = s.indexOf(';', j) < 0 ? s.length() : s.indexOf(';', j);
            value = s.substring(j, end).trim();
            i = end + 1;
         }
         settings.put(name, value);
      }
   }

   /** The property's value, or its default from the property table. */
   public String getProperty(String name) {
      String value = settings.get(name);
      return value != null ? value : DEFAULTS.get(name);
   }

   public String getSetting(String name) {
      return getProperty(name);
   }

   public String get(String name) {
      return getProperty(name);
   }

   public void set(String name, String value) {
      settings.put(name, value);
   }
}
