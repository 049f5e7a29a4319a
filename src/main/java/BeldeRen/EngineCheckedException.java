package BeldeRen;

/**
 * The error a component engine raises. The engines' interface methods declare nothing and the facades catch it
 * around such calls, so it is unchecked.
 */
public class EngineCheckedException extends RuntimeException {
   private final int code;

   public EngineCheckedException(String message) {
      this(0, message);
   }

   public EngineCheckedException(int code, String message) {
      super(message);
      this.code = code;
   }

   public EngineCheckedException(Throwable cause) {
      super(cause.getMessage(), cause);
      this.code = cause instanceof EngineCheckedException ? ((EngineCheckedException) cause).getCode() : 0;
   }

   public int getCode() {
      return this.code;
   }
}
