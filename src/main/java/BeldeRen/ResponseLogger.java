package BeldeRen;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Writes each HTTP exchange to the provider's log. */
public class ResponseLogger {
   private static final Logger LOG = Logger.getLogger("BeldeRen");

   public static void log(CommandContext ctx, HttpTrace trace) {
      if (trace != null) {
         LOG.log(Level.FINE, trace.toString());
      }
   }
}
