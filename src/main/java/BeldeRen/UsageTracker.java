package BeldeRen;

/** Counts the rows a connection has served from counted tables. */
public class UsageTracker {
   private long rows;

   public synchronized void addRows(int count) {
      rows += count;
   }

   public synchronized long getRows() {
      return rows;
   }
}
