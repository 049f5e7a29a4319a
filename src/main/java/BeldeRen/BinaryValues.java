package BeldeRen;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Timestamp;

/** Reads a parameter value of COM_STMT_EXECUTE in the binary encoding of its MySQL type. */
final class BinaryValues {
   public static Object read(int type, PacketReader r, Charset charset) {
      switch (type) {
         case 1: return (int) (byte) r.readByte();
         case 2: case 13: return (int) (short) r.readShort();
         case 3: case 9: return r.readInt();
         case 8: return r.readLong();
         case 4: return Float.intBitsToFloat(r.readInt());
         case 5: return Double.longBitsToDouble(r.readLong());
         case 6: return null;
         case 0: case 246: return new BigDecimal(r.readLenString(charset));
         case 7: case 10: case 12: {
            int len = r.readByte();
            int year = len >= 4 ? r.readShort() : 0, month = len >= 4 ? r.readByte() : 1, day = len >= 4 ? r.readByte() : 1;
            int hour = len >= 7 ? r.readByte() : 0, minute = len >= 7 ? r.readByte() : 0, second = len >= 7 ? r.readByte() : 0;
            int micros = len >= 11 ? r.readInt() : 0;
            if (type == 10) return java.sql.Date.valueOf(String.format("%04d-%02d-%02d", year, month, day));
            Timestamp t = Timestamp.valueOf(String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second));
            t.setNanos(micros * 1000);
            return t;
         }
         case 11: {
            int len = r.readByte();
            if (len == 0) return "00:00:00";
            boolean negative = r.readByte() == 1;
            int days = r.readInt(), hour = r.readByte(), minute = r.readByte(), second = r.readByte();
            if (len > 8) r.readInt();
            return (negative ? "-" : "") + String.format("%02d:%02d:%02d", days * 24 + hour, minute, second);
         }
         default: return r.readLenString(charset);
      }
   }
}
