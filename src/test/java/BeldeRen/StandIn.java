package BeldeRen;

import com.sun.net.httpserver.HttpServer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/** Starts the stand-in Xero API of stubs/ in this JVM on a free loopback port, with the given data. */
final class StandIn {
   private static Class<?> type;

   static synchronized String start(String dataXml) throws Exception {
      if (type == null) {
         Path out = Files.createTempDirectory("standin");
         if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.toString(), "stubs/XeroStandIn.java") != 0) {
            throw new IllegalStateException("stubs/XeroStandIn.java does not compile");
         }
         type = new URLClassLoader(new URL[] {out.toUri().toURL()}).loadClass("XeroStandIn");
      }
      Path data = Files.createTempFile("standin", ".xml");
      Files.writeString(data, dataXml);
      HttpServer server = (HttpServer) type.getMethod("start", int.class, String.class).invoke(null, 0, data.toString());
      return "http://127.0.0.1:" + server.getAddress().getPort();
   }

   /** A connection string to a stand-in holding tenant c1 ("Demo") and the given records. */
   static String connection(String records) throws Exception {
      return "OAuthAccessToken=tok;InitiateOAuth=OFF;XeroServer=" + start("<StandIn token='tok'><Tenant id='c1' tenantId='11111111-1111-1111-1111-111111111111' "
            + "tenantName='Demo' tenantType='ORGANISATION'/>" + records + "</StandIn>");
   }

   /** The rows of a SELECT through a connection with these settings, each row's values joined by '|'. */
   static List<String> rows(String settings, String sql) throws Exception {
      XeroConnection c = new XeroConnection(settings);
      QueryResult r = c.getQueryEngine().prepare(c, 0, sql).execute(new ParameterList());
      List<String> rows = new ArrayList<>();
      while (r.next()) {
         StringBuilder sb = new StringBuilder();
         for (int i = 0; i < r.getColumnCount(); i++) {
            sb.append(i > 0 ? "|" : "").append(r.getValue(i));
         }
         rows.add(sb.toString());
      }
      return rows;
   }

   /** The first line of each request the connection logs (the BeldeRen logger at FINE) during a test: {@code @RegisterExtension final StandIn.Requests requests}. */
   static final class Requests extends ArrayList<String> implements BeforeEachCallback, AfterEachCallback {
      static final Logger LOG = Logger.getLogger("BeldeRen");
      final Handler handler = new Handler() {
         @Override
         public void publish(LogRecord r) {
            add(r.getMessage().split("\n")[0]);
         }

         @Override
         public void flush() {
         }

         @Override
         public void close() {
         }
      };

      @Override
      public void beforeEach(ExtensionContext context) {
         LOG.setLevel(Level.FINE);
         LOG.addHandler(handler);
      }

      @Override
      public void afterEach(ExtensionContext context) {
         LOG.removeHandler(handler);
      }
   }
}
