package BeldeRen;

import java.util.StringTokenizer;

/** Splits a text at any of the delimiter characters, giving the non-empty parts in turn. */
class Tokenizer {
   private StringTokenizer tokens;

   public void init(String text, String delimiters) { tokens = new StringTokenizer(text, delimiters); }
   public boolean hasMore() { return tokens.hasMoreTokens(); }
   public String next() { return tokens.nextToken(); }
}
