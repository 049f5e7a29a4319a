package BeldeRen;

/** Value formats. */
final class Formats {
   /** Date-time patterns (java.text.SimpleDateFormat's letters). */
   static final class DateFormats {
      public static String format(DateUtils date, String pattern) {
         return date.format(pattern);
      }
   }
}
