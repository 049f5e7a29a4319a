package BeldeRen;

/** The errors an executor answers a request with, by HTTP-like code. */
public class ServerErrors {
   public static CommandException create(int code, String message) {
      return ExceptionFactory.create(new ApiException(ErrorCode.SQL, code, message));
   }
}
