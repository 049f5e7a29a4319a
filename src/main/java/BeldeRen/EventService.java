/*
 * Wraps the executor that runs client tasks: a positive thread count gives a fixed pool of that
 * size, and zero or less gives an unbounded cached pool.
 */
package BeldeRen;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads that serve the clients. */
final class EventService {
   private final ExecutorService pool;

   public EventService(int threads) {
      pool = threads > 0 ? Executors.newFixedThreadPool(threads) : Executors.newCachedThreadPool();
   }

   public void submit(Runnable task) {
      pool.submit(task);
   }

   public void stop() {
      pool.shutdownNow();
   }
}
