package BeldeRen;

/** The error a component facade's engine raises on a setting or an action. */
public class ComponentException extends EngineCheckedException {
   public ComponentException(String message) {
      super(message);
   }

   public ComponentException(int code, String message) {
      super(code, message);
   }
}
