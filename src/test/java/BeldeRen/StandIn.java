package BeldeRen;

import com.sun.net.httpserver.HttpServer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.tools.ToolProvider;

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
}
