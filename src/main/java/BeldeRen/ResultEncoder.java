/*
 * Writes a query result as MySQL protocol packets into a PacketBuffer and returns the bytes.
 * encode emits the column count, each column definition, an EOF packet, one packet per row and a
 * closing EOF, and it closes the rows even on failure. Binary rows go through binary, which lays
 * values out by column type and turns date-time text into calendar fields through temporal and
 * calendar. Text rows go through a ResultDataSet.
 */
package BeldeRen;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;

/** Encodes a result set: column count, column definitions, EOF, the rows (text or binary), EOF. */
final class ResultEncoder {
   public static byte[] encode(PacketBuffer b, int status, ColumnDefinition[] columns, QueryResult rows, boolean binary) throws Exception {
      try {
         b.lenInt(columns.length).end();
         for (ColumnDefinition c : columns) c.write(b, false);
         eof(b, status);
         ResultDataSet data = new ResultDataSet(true, rows.getColumns(), new ResultStream(rows));
         // Binary rows read the source directly, while text rows read it through a ResultDataSet
         // over a ResultStream of the same rows, so only one path advances the cursor.
         while (binary ? rows.next() : data.moveNext()) {
            if (binary) {
               // The null bitmap starts at bit 2, so it needs (n + 9) / 8 bytes. With 3 columns
               // that is 1 byte, and a null in column 0 sets bit 2, giving 0x04.
               byte[] nulls = new byte[(columns.length + 9) / 8];
               for (int i = 0; i < columns.length; i++) if (rows.getValue(i) == null) nulls[(i + 2) / 8] |= 1 << ((i + 2) % 8);
               // Each binary row starts with a 0x00 header byte, and null columns are then left
               // out of the values.
               b.int1(0).bytes(nulls);
               for (int i = 0; i < columns.length; i++) if (rows.getValue(i) != null) binary(b, columns[i].type, rows.getValue(i));
            } else {
               for (int i = 0; i < columns.length; i++) {
                  Object v = data.getStreamValue(i);
                  String text = v == null || v instanceof byte[] || v instanceof Boolean ? null : data.getString(-1, i);
                  // Byte arrays go as they are and booleans as 1 or 0. A null becomes the single
                  // byte 0xFB, and anything else is length-prefixed text.
                  if (v instanceof byte[] || v instanceof Boolean) b.lenBytes(v instanceof byte[] ? (byte[]) v : text(columns[i].type, v).getBytes(StandardCharsets.UTF_8));
                  else if (text == null) b.int1(0xFB);
                  else b.lenString(text);
               }
            }
            b.end();
         }
         eof(b, status);
         return b.toBytes();
      } finally {
         rows.close();
      }
   }

   static void eof(PacketBuffer b, int status) {
      // The EOF packet is 0xFE, a warning count of 0, then the status flags.
      b.int1(0xFE).int2(0).int2(status).end();
   }

   /** A value as MySQL writes it as text: a boolean as 1 or 0. */
   static String text(int type, Object v) {
      if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
      return ValueConverter.asString(v, "");
   }

   /** A value in the binary row encoding of its column type. */
   static void binary(PacketBuffer b, int type, Object v) {
      switch (type) {
         case ColumnDefinition.TINY: b.int1((int) number(v)); break;
         case ColumnDefinition.SHORT: b.int2((int) number(v)); break;
         case ColumnDefinition.LONG: b.int4(number(v)); break;
         case ColumnDefinition.LONGLONG: b.int8(number(v)); break;
         case ColumnDefinition.DOUBLE: b.int8(Double.doubleToLongBits(ValueConverter.toDouble(v, 0))); break;
         // Date values are length-prefixed. DATE writes 4 bytes (a 2-byte year, then month and
         // day), and DATETIME and TIMESTAMP write 7, adding hour, minute and second. TIME writes
         // 8: sign and day count as 0, then hour, minute and second. Fractions of a second are
         // dropped, and a value that can't become a calendar falls back to text.
         case ColumnDefinition.DATE: case ColumnDefinition.DATETIME: case ColumnDefinition.TIMESTAMP: case ColumnDefinition.TIME: {
            Calendar c = calendar(temporal(type, v));
            if (c == null) {
               b.lenString(text(type, v));
            } else if (type == ColumnDefinition.TIME) {
               b.int1(8).int1(0).int4(0).int1(c.get(Calendar.HOUR_OF_DAY)).int1(c.get(Calendar.MINUTE)).int1(c.get(Calendar.SECOND));
            } else {
               b.int1(type == ColumnDefinition.DATE ? 4 : 7).int2(c.get(Calendar.YEAR)).int1(c.get(Calendar.MONTH) + 1).int1(c.get(Calendar.DAY_OF_MONTH));
               if (type != ColumnDefinition.DATE) b.int1(c.get(Calendar.HOUR_OF_DAY)).int1(c.get(Calendar.MINUTE)).int1(c.get(Calendar.SECOND));
            }
            break;
         }
         default: b.lenBytes(v instanceof byte[] ? (byte[]) v : text(type, v).getBytes(StandardCharsets.UTF_8));
      }
   }

   private static long number(Object v) {
      return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ValueConverter.toLong(v, 0);
   }

   /** A date-time column's value given as text (ISO or /Date(ms)/), read as a date-time; other values as they are. */
   static Object temporal(int type, Object v) {
      // Anything but a String, or a column type other than DATE, DATETIME or TIMESTAMP, passes
      // through unchanged; text that fails to parse is also returned as it was.
      if (!(v instanceof String) || type != ColumnDefinition.DATE && type != ColumnDefinition.DATETIME && type != ColumnDefinition.TIMESTAMP) return v;
      try {
         DateUtils d = DateUtils.parse((String) v, false, false);
         if (d != null && type == ColumnDefinition.DATE) d.setType(DateUtils.DATE);
         return d == null ? v : d;
      } catch (CommandException e) {
         return v;
      }
   }

   private static Calendar calendar(Object v) {
      if (v instanceof DateUtils) v = ((DateUtils) v).toDate();
      // A LocalDateTime is read in the system default time zone.
      if (v instanceof LocalDateTime) v = java.util.Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
      if (v instanceof LocalDate) v = java.sql.Date.valueOf((LocalDate) v);
      if (v instanceof LocalTime) v = java.sql.Time.valueOf((LocalTime) v);
      if (!(v instanceof java.util.Date)) return null;
      Calendar c = Calendar.getInstance();
      c.setTime((java.util.Date) v);
      return c;
   }
}
