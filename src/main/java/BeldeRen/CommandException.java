package BeldeRen;

/** The checked exception that commands, the engine and the server throw; it carries the error that caused it. */
public class CommandException extends Exception {
   private final ApiException error;
   private final int statusCode;

   public CommandException(ApiException error) {
      this(error, null, 0);
   }

   public CommandException(ApiException error, Throwable cause, int statusCode) {
      super(error.getMessage(), cause);
      this.error = error;
      this.statusCode = statusCode;
   }

   public ApiException getError() {
      return this.error;
   }

   public int getCode() {
      return this.error.getCode();
   }

   /** The HTTP status of the reply that caused the error, or 0. */
   public int getStatusCode() {
      return this.statusCode;
   }
}
