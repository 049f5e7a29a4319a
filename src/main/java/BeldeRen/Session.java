package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/** A client session: its current database, user and session variables. */
abstract class Session {
   public Database currentSchema;
   public SessionUser user;
   public final Map<String, String> variables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
}
