package BeldeRen;

import java.util.regex.Matcher;

/** The matches of a PatternMatcherFactory's pattern in one input text. */
class PatternMatch {
   private final String input;
   private final Matcher matcher;

   PatternMatch(String input, Matcher matcher) {
      this.input = input;
      this.matcher = matcher;
   }

   /** The next match, or null when there is none left. */
   String next() {
      return matcher.find() ? input.substring(matcher.start(), matcher.end()) : null;
   }
}
