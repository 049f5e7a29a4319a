package BeldeRen;

/** The texts the provider shows: each is given in English and returned as it is, with its {n} arguments filled in. */
public class Messages {
   public static String get(String text) {
      return text;
   }

   public static String format(String text, Object... args) {
      return Strings.format(get(text), args);
   }
}
