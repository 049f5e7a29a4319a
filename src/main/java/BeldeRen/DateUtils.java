package BeldeRen;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A date-time value of the SQL engine and the Xero requests: parsing, parts, arithmetic and formatting. */
public class DateUtils {
   public static final int DATETIME = 0;
   public static final int DATE = 1;
   public static final int TIME = 2;
   private static final Pattern MS_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

   private ZonedDateTime value;
   private int type = DATETIME;

   public DateUtils() {
      this(ZonedDateTime.now());
   }

   public DateUtils(Date date) {
      this(date.toInstant().atZone(ZoneId.systemDefault()));
   }

   public DateUtils(int year, int month, int day) {
      this(year, month, day, 0, 0, 0, 0);
      this.type = DATE;
   }

   public DateUtils(int year, int month, int day, int hour, int minute, int second) {
      this(year, month, day, hour, minute, second, 0);
   }

   /** Months are 1-based; the fraction is in nanoseconds. */
   public DateUtils(int year, int month, int day, int hour, int minute, int second, int fraction) {
      this(ZonedDateTime.of(year, month, day, hour, minute, second, fraction, ZoneId.systemDefault()));
   }

   private DateUtils(ZonedDateTime value) {
      this.value = value;
   }

   public static DateUtils now() {
      return new DateUtils();
   }

   public static DateUtils today() {
      LocalDate d = LocalDate.now();
      return new DateUtils(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
   }

   /** The text read with a java.time pattern, or null when it does not match. */
   public static DateUtils parse(String text, String pattern) {
      try {
         DateTimeFormatter f = DateTimeFormatter.ofPattern(pattern);
         try {
            return new DateUtils(LocalDateTime.parse(text, f).atZone(ZoneId.systemDefault()));
         } catch (DateTimeParseException e) {
            LocalDate d = LocalDate.parse(text, f);
            return new DateUtils(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
         }
      } catch (RuntimeException e) {
         return null;
      }
   }

   /**
    * Reads an ISO date or date-time (a space or T between them, an optional zone) or a /Date(ms)/ value.
    * Text without a zone is taken as UTC when utc is set, else as local time. Unreadable text throws when strict, else gives null.
    */
   public static DateUtils parse(String text, boolean utc, boolean strict) throws CommandException {
      ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
      String t = text == null ? "" : text.trim();
      try {
         Matcher m = MS_DATE.matcher(t);
         if (m.matches()) {
            return new DateUtils(Instant.ofEpochMilli(Long.parseLong(m.group(1))).atZone(zone));
         }
         t = t.replace(' ', 'T');
         if (t.length() <= 10) {
            DateUtils d = new DateUtils(LocalDate.parse(t).atStartOfDay(zone));
            d.type = DATE;
            return d;
         }
         try {
            return new DateUtils(ZonedDateTime.parse(t, DateTimeFormatter.ISO_DATE_TIME));
         } catch (DateTimeParseException e) {
            return new DateUtils(LocalDateTime.parse(t).atZone(zone));
         }
      } catch (RuntimeException e) {
         if (strict) {
            throw ExceptionFactory.wrap(e, new ApiException(ErrorCode.SQL, 0, "Invalid date-time value: " + text));
         }
         return null;
      }
   }

   public int year() {
      return this.value.getYear();
   }

   public int month() {
      return this.value.getMonthValue();
   }

   public int day() {
      return this.value.getDayOfMonth();
   }

   public int getYear() {
      return year();
   }

   public int getMonth() {
      return month();
   }

   public int getDay() {
      return day();
   }

   public int getMinute() {
      return this.value.getMinute();
   }

   public int getDaysInMonth() {
      return this.value.toLocalDate().lengthOfMonth();
   }

   public void addYears(int years) {
      this.value = this.value.plusYears(years);
   }

   public void addMonths(int months) {
      this.value = this.value.plusMonths(months);
   }

   public void addDays(int days) {
      this.value = this.value.plusDays(days);
   }

   /** A new value this one moved by an amount of a unit: millisecond, second, minute, hour, day, week, month, quarter or year. */
   public DateUtils plus(String unit, long amount) {
      boolean quarter = "quarter".equalsIgnoreCase(unit);
      DateUtils d = new DateUtils(this.value.plus(quarter ? 3 * amount : amount, quarter ? ChronoUnit.MONTHS : unitOf(unit)));
      d.type = this.type;
      return d;
   }

   /** The whole units from one value to another (negative when the second is earlier). */
   public static long between(String unit, DateUtils from, DateUtils to) {
      boolean quarter = "quarter".equalsIgnoreCase(unit);
      long n = (quarter ? ChronoUnit.MONTHS : unitOf(unit)).between(from.value, to.value.withZoneSameInstant(from.value.getZone()));
      return quarter ? n / 3 : n;
   }

   private static ChronoUnit unitOf(String unit) {
      try {
         return ChronoUnit.valueOf(unit.toUpperCase() + (unit.toUpperCase().endsWith("S") ? "" : "S"));
      } catch (RuntimeException e) {
         throw new IllegalArgumentException("Unknown date part: " + unit);
      }
   }

   public int getType() {
      return this.type;
   }

   /** DATETIME, DATE or TIME: what the value shows of itself. */
   public void setType(int type) {
      this.type = type;
   }

   public Date toDate() {
      return Date.from(this.value.toInstant());
   }

   public String format(String pattern) {
      return this.value.format(DateTimeFormatter.ofPattern(pattern));
   }

   /** Formats the value, moved to UTC first when utc is set. */
   public String format(String pattern, boolean utc) {
      return utc ? this.value.withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern(pattern)) : format(pattern);
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof DateUtils && ((DateUtils) o).value.toInstant().equals(this.value.toInstant());
   }

   @Override
   public int hashCode() {
      return this.value.toInstant().hashCode();
   }

   @Override
   public String toString() {
      switch (this.type) {
         case DATE:
            return format("yyyy-MM-dd");
         case TIME:
            return this.value.toLocalTime().format(DateTimeFormatter.ISO_LOCAL_TIME);
         default:
            return this.value.toLocalDateTime().toLocalDate() + " " + this.value.toLocalTime().withNano(this.value.getNano() / 1000000 * 1000000).format(DateTimeFormatter.ISO_LOCAL_TIME);
      }
   }
}
