package BeldeRen;

import java.util.ArrayList;

/** The slash path ("/json/a/b") of the element a JSON parser is in; an unnamed segment ("") adds nothing to the text. */
public class PathBuilder {
   private final PathHashTable table;
   private final ArrayList<String> segments = new ArrayList<>();
   private final StringBuilder text = new StringBuilder();

   public PathBuilder(PathHashTable table) {
      this.table = table;
   }

   public StringBuilder buffer() {
      return text;
   }

   public void push(String name) {
      segments.add(name);
      if (!name.isEmpty()) {
         text.append('/').append(name);
      }
   }

   public void pop() {
      if (!segments.isEmpty()) {
         String name = segments.remove(segments.size() - 1);
         if (!name.isEmpty()) {
            text.setLength(text.length() - name.length() - 1);
         }
      }
   }

   public void setPath(String path) {
      segments.clear();
      text.setLength(0);
      for (String s : path.split("/")) {
         if (!s.isEmpty()) {
            push(s);
         }
      }
   }

   public int length() {
      return text.length();
   }

   public boolean isAt(String path) {
      return text.toString().equals(path);
   }

   @Override
   public String toString() {
      return table.intern(text.toString());
   }

   public static boolean pathsEqual(String a, String b) {
      return a != null && a.equals(b);
   }

   public static boolean containsPath(ArrayList<String> paths, String path) {
      return paths.contains(path);
   }

   /** A repeat path ends with the wildcard segment. */
   public static boolean isRepeatPath(String path, boolean ignoreCase) {
      return path != null && path.endsWith("/" + JsonPathBase.wildcardSymbol);
   }

   /** Whether a path matches a pattern in which the wildcard stands for one segment. */
   public static boolean matchesWildcard(String path, String pattern, boolean ignoreCase) {
      String[] p = path.split("/");
      String[] q = pattern.split("/");
      if (p.length != q.length) {
         return false;
      }
      for (int i = 0; i < p.length; i++) {
         if (!q[i].equals(JsonPathBase.wildcardSymbol) && !(ignoreCase ? q[i].equalsIgnoreCase(p[i]) : q[i].equals(p[i]))) {
            return false;
         }
      }
      return true;
   }
}
