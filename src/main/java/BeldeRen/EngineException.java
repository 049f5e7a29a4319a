package BeldeRen;

/** The unchecked exception a facade throws for its engine's error. */
public class EngineException extends RuntimeException {
   private final int code;

   public EngineException(EngineCheckedException cause) {
      super(cause.getMessage(), cause);
      this.code = cause.getCode();
   }

   public int getCode() {
      return this.code;
   }
}
