package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * Starts the MySQL remoting server: settings as name=value arguments (Port, default 3306 on 127.0.0.1; User and Password of
 * the client that may sign in; Database, default Xero, and ConnectionString, the Xero connection behind it; RTK, the runtime key).
 */
public final class MySqlRemotingServer {
   static final String PRODUCT = "Xero Provider";

   public static void main(String[] args) {
      try {
         ProtocolServer server = start(args);
         System.out.println("MySQL remoting server listening on 127.0.0.1:" + server.getListeningPort());
      } catch (Exception e) {
         System.err.println(Strings.getMessage(e));
         System.exit(1);
      }
   }

   /** Checks the licence, then creates and starts the server. */
   static ProtocolServer start(String[] args) throws Exception {
      Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      for (String arg : args) {
         int eq = arg.indexOf('=');
         if (eq < 0) throw ExceptionFactory.create("MySQL", "A setting is name=value: {0}", arg);
         settings.put(arg.substring(0, eq).trim(), arg.substring(eq + 1).trim());
      }
      new MySqlServer().checkLicense(LicenseSource.getEdition(PRODUCT, settings.get("RTK")), PRODUCT);
      return new ProtocolFactory().createServer("MySQL Remoting", ProtocolFactory.MYSQL_PROTOCOL, config(settings));
   }

   static ServerConfig config(Map<String, String> settings) {
      ServerConfig config = new ServerConfig();
      config.options.put("ListeningPort", Strings.toInt(settings.get("Port"), 3306));
      config.users.put(Strings.orDefault(settings.get("User"), "root"), Strings.orDefault(settings.get("Password"), ""));
      if (settings.containsKey("ConnectionString"))
         config.databases.put(Strings.orDefault(settings.get("Database"), "Xero"), settings.get("ConnectionString"));
      return config;
   }
}
