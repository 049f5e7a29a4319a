/*
 * Holds one error reply as three final fields; withMessage keeps the code and SQLSTATE and swaps
 * only the text, e.g. ACCESS_DENIED.withMessage("No database") gives 1044, "42000", "No database".
 */
package BeldeRen;

/** A MySQL error: code, SQLSTATE and message. */
final class ServerError {
   public static final ServerError ACCESS_DENIED = new ServerError(1044, "42000", "Access denied");
   public static final ServerError UNKNOWN_COMMAND = new ServerError(1047, "08S01", "Unknown command");
   final int code;
   final String sqlState;
   final String message;

   public ServerError(int code, String sqlState, String message) {
      this.code = code;
      this.sqlState = sqlState;
      this.message = message;
   }

   public ServerError withMessage(String message) {
      return new ServerError(code, sqlState, message);
   }
}
