/*
 * SQL RIGHT function returning the last N characters of a string.
 */
package BeldeRen;

public class RightFunction extends AbstractFunction {
   public RightFunction() {
      super("RIGHT", 12, 2, 2);
   }

   @Override
   public Object evaluate(EvalContext context, Object[] args) throws Exception {
      checkArguments(args);
      // A null in either argument yields null rather than an error.
      if (!isNull(args[0]) && !isNull(args[1])) {
         String text = ValueConverter.asString(args[0], null);
         int count = ValueConverter.asInt(args[1], 0);
         if (count < 0) {
            throw ExceptionFactory.create("Function", Messages.get("You must provide a positive number for the characters to count."), new Object[0]);
         } else {
            // Clamps at the start: "abcdef" with 2 gives "ef", with 10 gives "abcdef", and with 0
            // gives "".
            return text.substring(Math.max(0, text.length() - count), text.length());
         }
      } else {
         return null;
      }
   }
}
