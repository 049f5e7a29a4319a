/*
 * Decodes one binary parameter value into a Java object chosen by its type code. The values are
 * read in sequence from the packet reader, so each case must consume exactly its value's bytes.
 */
package BeldeRen;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Timestamp;

/** Reads a parameter value of COM_STMT_EXECUTE in the binary encoding of its MySQL type. */
final class BinaryValues {
   public static Object read(int type, PacketReader r, Charset charset) {
      switch (type) {
         case ColumnDefinition.TINY: return (int) (byte) r.readByte();
         // The narrow integer types are sign-extended into a Java int.
         case ColumnDefinition.SHORT: case 13: return (int) (short) r.readShort();
         case ColumnDefinition.LONG: case 9: return r.readInt();
         case ColumnDefinition.LONGLONG: return r.readLong();
         case ColumnDefinition.FLOAT: return Float.intBitsToFloat(r.readInt());
         case ColumnDefinition.DOUBLE: return Double.longBitsToDouble(r.readLong());
         case ColumnDefinition.NULL: return null;
         case 0: case ColumnDefinition.NEWDECIMAL: return new BigDecimal(r.readLenString(charset));
         case ColumnDefinition.TIMESTAMP: case ColumnDefinition.DATE: case ColumnDefinition.DATETIME: {
            int len = r.readByte();
            // The length byte sets which fields follow: 4 means the date only, 7 adds the time and
            // 11 adds microseconds. A length of 0 gives year 0, month 1, day 1.
            int year = len >= 4 ? r.readShort() : 0, month = len >= 4 ? r.readByte() : 1, day = len >= 4 ? r.readByte() : 1;
            int hour = len >= 7 ? r.readByte() : 0, minute = len >= 7 ? r.readByte() : 0, second = len >= 7 ? r.readByte() : 0;
            int micros = len >= 11 ? r.readInt() : 0;
            if (type == ColumnDefinition.DATE) return java.sql.Date.valueOf(String.format("%04d-%02d-%02d", year, month, day));
            Timestamp t = Timestamp.valueOf(String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second));
            t.setNanos(micros * 1000);
            return t;
         }
         case ColumnDefinition.TIME: {
            int len = r.readByte();
            // A zero length means no time at all. Days are folded into the hours, so 1 day and 2
            // hours print as 26:mm:ss, and any microseconds are read and discarded.
            if (len == 0) return "00:00:00";
            boolean negative = r.readByte() == 1;
            int days = r.readInt(), hour = r.readByte(), minute = r.readByte(), second = r.readByte();
            if (len > 8) r.readInt();
            return (negative ? "-" : "") + String.format("%02d:%02d:%02d", days * 24 + hour, minute, second);
         }
         // Any other type code is read as a length-prefixed string.
         default: return r.readLenString(charset);
      }
   }
}
