package BeldeRen;

/** The error a component engine raises while resolving. */
public class EngineFault extends EngineCheckedException {
   public EngineFault(int code, String message) {
      super(code, message);
   }
}
