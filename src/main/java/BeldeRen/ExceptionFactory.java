package BeldeRen;

/** Builds the CommandException that a caller throws, from an error description or a cause. */
public class ExceptionFactory {
   public static CommandException create(ApiException error) {
      return new CommandException(error);
   }

   public static CommandException create(String message) {
      return create(new ApiException(message));
   }

   /** An error raised by a named part (a function, a protocol): the message with its {n} arguments filled in. */
   public static CommandException create(String source, String message, Object... args) {
      return create(new ApiException.Builder().message(Strings.format(message, args)).detail("source", source).build());
   }

   public static CommandException create(ErrorCode category, int code, String message, Object... args) {
      return create(new ApiException(category, code, Strings.format(message, args)));
   }

   public static CommandException wrap(ApiException error) {
      return create(error);
   }

   /** The cause itself when it is a CommandException already, else a CommandException with its message. */
   public static CommandException wrap(Throwable cause) {
      if (cause instanceof CommandException) {
         return (CommandException) cause;
      }
      return new CommandException(new ApiException(Strings.getMessage(cause)), cause, 0);
   }

   /** The error described, caused by the given exception (whose HTTP status it keeps). */
   public static CommandException wrap(Throwable cause, ApiException error) {
      int status = cause instanceof CommandException ? ((CommandException) cause).getStatusCode() : 0;
      return new CommandException(error, cause, status);
   }

   public static CommandException wrapWith(Throwable cause, ApiException error) {
      return wrap(cause, error);
   }

   /** An error that ends the whole statement: anything but a refused request (HTTP 4xx) of the remote API. */
   public static boolean isFatal(CommandException e) {
      int status = e.getStatusCode();
      return status < 400 || status >= 500;
   }

   /** The HTTP status of the error as text, or "" when it came from no reply. */
   public static String getStatusCode(CommandException e) {
      return e.getStatusCode() == 0 ? "" : Integer.toString(e.getStatusCode());
   }
}
