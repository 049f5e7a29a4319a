package BeldeRen;

import java.util.StringTokenizer;

/** Splits a text at any of the delimiter characters, giving the non-empty parts in turn. */
class Tokenizer {
   private StringTokenizer tokens;

   public void init(String text, String delimiters) { tokens = new StringTokenizer(text, delimiters); }
   public boolean hasMore() { return tokens.hasMoreTokens(); }
   public String next() { return tokens.nextToken(); }

   /** The SQL types (java.sql.Types) a CAST block converts to; other blocks give none. */
   static int[] tokenize(Block cast) {
      if (!Strings.equalsIgnoreCase("CAST", cast.getFunctionName()) || cast.getArgs().size() < 2) return new int[] {java.sql.Types.OTHER};
      String t = cast.getArgs().get(1).getName().toUpperCase();
      return new int[] {t.startsWith("TIMESTAMP") || t.startsWith("DATETIME") ? java.sql.Types.TIMESTAMP : t.equals("DATE") ? java.sql.Types.DATE
         : t.equals("TIME") ? java.sql.Types.TIME : java.sql.Types.OTHER};
   }
}
