package BeldeRen;

import java.util.HashMap;
import java.util.Map;

/** A connection's prepared statements by id. */
final class StatementCache {
   private final Map<Long, PreparedStatementInfo> statements = new HashMap<>();
   private long nextId = 1;

   public long add(PreparedStatementInfo info) {
      statements.put(nextId, info);
      return nextId++;
   }

   public PreparedStatementInfo get(long id) {
      return statements.get(id);
   }

   public void remove(long id) {
      statements.remove(id);
   }
}
