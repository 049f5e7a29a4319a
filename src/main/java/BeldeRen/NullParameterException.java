/*
 * Unchecked argument error whose message names the parameter that was null.
 */
package BeldeRen;

public class NullParameterException extends IllegalArgumentException {
   public NullParameterException(String name) {
      super("Parameter " + name + " cannot be null.");
   }
}
