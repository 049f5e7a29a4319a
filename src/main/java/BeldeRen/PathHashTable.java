package BeldeRen;

import java.util.HashMap;

/** Keeps one shared copy of each element path a parser builds. */
public class PathHashTable {
   private final HashMap<String, String> paths;

   public PathHashTable(int hashingAlgorithm, int initialSize) {
      paths = new HashMap<>(Math.max(16, initialSize));
   }

   public String intern(String path) {
      return paths.computeIfAbsent(path, p -> p);
   }
}
