package BeldeRen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One level of a MessageStack: a named text whose value is set, then committed (it becomes the value) or released
 * (dropped). A strict entry refuses a new value while one is pending, and refuses to close with one pending.
 */
class StackEntry {
   private final String text;
   private final boolean caseSensitive;
   private final boolean strict;
   private String value;
   private String pending;
   private boolean closed;

   StackEntry(String text, boolean caseSensitive, DefaultText defaultValue, boolean strict) {
      this.text = text;
      this.caseSensitive = caseSensitive;
      this.value = defaultValue.getText();
      this.strict = strict;
   }

   void set(String value) throws CommandException {
      setWithFlag(value, strict);
   }

   void setWithFlag(String value, boolean strict) throws CommandException {
      check();
      if (strict && pending != null) {
         throw ExceptionFactory.create(Messages.format("A value is pending for {0} already.", text));
      }
      pending = value;
   }

   void commit() throws CommandException {
      check();
      if (pending != null) {
         value = pending;
         pending = null;
      }
   }

   void release() {
      pending = null;
   }

   void replace(String part, String replacement) throws CommandException {
      check();
      value = Pattern.compile(Pattern.quote(part), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE).matcher(value).replaceAll(Matcher.quoteReplacement(replacement));
   }

   void close() throws CommandException {
      if (strict && pending != null) {
         throw ExceptionFactory.create(Messages.format("The value pending for {0} was not committed.", text));
      }
      closed = true;
   }

   boolean isActive() {
      return !closed && pending != null;
   }

   String getValue() {
      return value;
   }

   private void check() throws CommandException {
      if (closed) {
         throw ExceptionFactory.create(Messages.format("{0} is closed.", text));
      }
   }

   @Override
   public String toString() {
      return text;
   }
}
