/*
 * Static numeric helpers: parse attempts that report success through a one-element array, rounding
 * and flooring to a number of places, angle conversion, and methods that throw argument errors.
 */
package BeldeRen;

import java.util.Random;

public class NumberUtils {
   /**
    * result[0] is written only on success; null or malformed text, or an empty result array,
    * returns false with nothing written. tryParseInt and tryParseFloat follow the same rule.
    */
   public static boolean tryParseDouble(String text, double[] result) {
      boolean parsed = false;

      try {
         result[0] = Double.parseDouble(text);
         parsed = true;
      } catch (Exception ex) {
      }

      return parsed;
   }

   public static boolean tryParseInt(String text, int[] result) {
      boolean parsed = false;

      try {
         result[0] = Integer.parseInt(text);
         parsed = true;
      } catch (Exception ex) {
      }

      return parsed;
   }

   public static boolean tryParseFloat(String text, float[] result) {
      boolean parsed = false;

      try {
         result[0] = Float.parseFloat(text);
         parsed = true;
      } catch (Exception ex) {
      }

      return parsed;
   }

   /**
    * Each call seeds a new Random with the current time in milliseconds and returns its first
    * double, which lies in [0, 1).
    */
   public static double random() {
      return randomFromSeed(System.currentTimeMillis());
   }

   public static double randomFromSeed(long seed) {
      return new Random(seed).nextDouble();
   }

   /**
    * Positive digits round to that many decimals: roundTo(1, 1.25) scales to 12.5, rounds to 13
    * and returns 1.3. Negative digits round to tens, hundreds and so on: roundTo(-2, 1250) gives
    * 12.5, then 13, then 1300.
    */
   public static double roundTo(int digits, double value) {
      if (digits == 0) {
         return round(value);
      } else {
         if (digits > 0) {
            double scale = Math.pow((double)10.0F, (double)digits);
            value = round(value * scale);
            return value / scale;
         } else {
            double scale = Math.pow((double)10.0F, (double)Math.abs(digits));
            value = round(value / scale);
            return value * scale;
         }
      }
   }

   // Rounds half away from zero.
   public static double round(double value) {
      // The sign is taken out, half is added to the magnitude and the result floored, then the
      // sign is restored: -2.5 gives -(floor 3.0) = -3, and 2.4 gives 2.
      return (double)(value < (double)0.0F ? -1 : 1) * Math.floor(Math.abs(value) + (double)0.5F);
   }

   public static double ceil(double value) {
      return Math.ceil(value);
   }

   /**
    * Uses the same scaling as roundTo but with Math.floor, which moves toward negative infinity:
    * floorTo(1, -1.25) gives -12.5, floored to -13, so -1.3; floorTo(-1, 57) gives 50.
    */
   public static double floorTo(int digits, double value) {
      if (digits == 0) {
         return Math.floor(value);
      } else {
         if (digits > 0) {
            double scale = Math.pow((double)10.0F, (double)digits);
            value = Math.floor(value * scale);
            return value / scale;
         } else {
            double scale = Math.pow((double)10.0F, (double)Math.abs(digits));
            value = Math.floor(value / scale);
            return value * scale;
         }
      }
   }

   public static double radToDeg(double radians) {
      // Multiplies by 180/π; degToRad multiplies by π/180.
      return radians * 57.29577951308232;
   }

   public static double degToRad(double degrees) {
      return degrees * 0.017453292519943295;
   }

   /**
    * These methods never return normally; each puts value into its message and attaches the
    * argument name.
    */
   public static void throwNotFloat(String argument, String value) throws CommandException {
      throw ExceptionFactory.create(argument, "Unable to cast [{0}] to a float.", new Object[]{value});
   }

   public static void throwNotInteger(String argument, String value) throws CommandException {
      throw ExceptionFactory.create(argument, "Unable to cast [{0}] to an integer.", new Object[]{value});
   }

   public static void throwNotNumber(String argument, String value) throws CommandException {
      throw ExceptionFactory.create(argument, "Unable to cast [{0}] to number.", new Object[]{value});
   }

   public static void throwNotPositive(String argument, String value) throws CommandException {
      throw ExceptionFactory.create(argument, "This argument requires a positive number. Provided: [{0}].", new Object[]{value});
   }

   public static long toLong(double value) {
      Double boxed = new Double(value);
      // longValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0, and
      // out-of-range values clamp to the long limits.
      return boxed.longValue();
   }
}
