package BeldeRen;

/** The error a component engine raises on an AS2 setting or message. */
public class As2Exception extends EngineCheckedException {
   public As2Exception(int code, String message) {
      super(code, message);
   }
}
