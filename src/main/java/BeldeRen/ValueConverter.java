package BeldeRen;

import java.math.BigDecimal;
import java.sql.Types;

/** Converts engine values (strings, numbers, dates, booleans) to the type a caller asks for, with a default for null or unreadable values. */
public class ValueConverter {
   /**
    * A single shared instance; all the conversion methods are static and keep no state.
    */
   private static final ValueConverter INSTANCE = new ValueConverter();

   public static ValueConverter getInstance() {
      return INSTANCE;
   }

   public static String asString(Object value, String defaultValue) {
      if (value == null) {
         return defaultValue;
      }
      if (value instanceof byte[]) {
         // Byte arrays are read as UTF-8 text.
         return new String((byte[]) value, java.nio.charset.StandardCharsets.UTF_8);
      }
      if (value instanceof Double || value instanceof Float) {
         double d = ((Number) value).doubleValue();
         // Whole floating values print without a fraction, so 3.0 gives "3". Values such as 2.5,
         // infinities, NaN and magnitudes of 1e15 or more fall through to toString.
         if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
            return Long.toString((long) d);
         }
      }
      if (value instanceof BigDecimal) {
         // toPlainString avoids exponent notation, so 1E+3 gives "1000".
         return ((BigDecimal) value).toPlainString();
      }
      return value.toString();
   }

   public static String toText(Object value, String defaultValue) {
      return asString(value, defaultValue);
   }

   public static String toStr(Object value, String defaultValue) {
      return asString(value, defaultValue);
   }

   public static int asInt(Object value, int defaultValue) {
      return toInt(value, defaultValue);
   }

   public static int toInt(Object value, int defaultValue) {
      BigDecimal d = toBigDecimal(value, null);
      // intValue drops any fraction and keeps only the low 32 bits when the value is too large, so
      // "3.9" gives 3.
      return d == null ? defaultValue : d.intValue();
   }

   public static long toLong(Object value, long defaultValue) {
      BigDecimal d = toBigDecimal(value, null);
      return d == null ? defaultValue : d.longValue();
   }

   public static float toFloat(Object value, float defaultValue) {
      return (float) toDouble(value, defaultValue);
   }

   public static double toDouble(Object value, double defaultValue) {
      if (value instanceof Number) {
         // Every Number is converted directly, so a NaN Double is returned as NaN and not replaced
         // by the default.
         return ((Number) value).doubleValue();
      }
      BigDecimal d = toBigDecimal(value, null);
      return d == null ? defaultValue : d.doubleValue();
   }

   public static BigDecimal toBigDecimal(Object value, BigDecimal defaultValue) {
      if (value == null) {
         return defaultValue;
      }
      if (value instanceof BigDecimal) {
         return (BigDecimal) value;
      }
      if (value instanceof Boolean) {
         // true maps to 1 and false maps to 0.
         return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
      }
      if (value instanceof Double || value instanceof Float) {
         double d = ((Number) value).doubleValue();
         // NaN and infinities have no decimal form and give the default. BigDecimal.valueOf goes
         // through Double.toString, so 0.1 gives 0.1 and not the long binary expansion.
         return Double.isNaN(d) || Double.isInfinite(d) ? defaultValue : BigDecimal.valueOf(d);
      }
      try {
         // Any other value is parsed from its trimmed text, so " 42 " gives 42 and "abc" gives the
         // default.
         return new BigDecimal(value.toString().trim());
      } catch (NumberFormatException e) {
         return defaultValue;
      }
   }

   /** A DateUtils for a date value (a copy, which the caller may change) or date text, else the default. */
   public static DateUtils toDateTime(Object value, DateUtils defaultValue) {
      if (value instanceof DateUtils) {
         // Adding zero days yields a separate DateUtils, so the caller can change the result
         // without affecting the input.
         return ((DateUtils) value).plus("day", 0);
      }
      // java.sql.Date is tested before java.util.Date because it is a subclass of it; only its
      // year, month and day are kept.
      if (value instanceof java.sql.Date) {
         java.time.LocalDate d = ((java.sql.Date) value).toLocalDate();
         return new DateUtils(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
      }
      if (value instanceof java.util.Date) {
         return new DateUtils((java.util.Date) value);
      }
      if (value == null) {
         return defaultValue;
      }
      try {
         // Text that fails to parse gives the default, whether the parser returns null or throws
         // CommandException.
         DateUtils d = DateUtils.parse(value.toString(), false, false);
         return d == null ? defaultValue : d;
      } catch (CommandException e) {
         return defaultValue;
      }
   }

   /** The text of a value of the given java.sql.Types type in its plain form: booleans as true/false, numbers without spaces. */
   public static String convert(int sqlType, String text) {
      if (text == null) {
         return null;
      }
      switch (sqlType) {
         case Types.BIT:
         case Types.BOOLEAN:
            // Boolean text is rewritten as "true" or "false"; text that Strings.toBoolean cannot
            // read becomes "false".
            return Boolean.toString(Strings.toBoolean(text, false));
         case Types.TINYINT:
         case Types.SMALLINT:
         case Types.INTEGER:
         case Types.BIGINT:
         case Types.DECIMAL:
         case Types.NUMERIC:
         case Types.DOUBLE:
         case Types.FLOAT:
         case Types.REAL:
            BigDecimal d = toBigDecimal(text, null);
            // Numeric text is rewritten in plain form, so "1e3" gives "1000"; text that does not
            // parse is returned unchanged.
            return d == null ? text : d.toPlainString();
         default:
            return text;
      }
   }
}
