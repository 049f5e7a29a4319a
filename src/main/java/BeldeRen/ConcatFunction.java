package BeldeRen;

/**
 * Implements `CONCAT`: its arguments' text joined, NULL when one of them is NULL.
 */
public class ConcatFunction extends AbstractFunction {
   public ConcatFunction() {
      super("CONCAT", 12, 1, Integer.MAX_VALUE);
   }

   @Override
   public Object evaluate(EvalContext context, Object[] args) throws Exception {
      if (!validateArgs(args, true)) return null;
      StringBuilder text = new StringBuilder();
      for (Object a : args) text.append(ValueConverter.asString(a, ""));
      return text.toString();
   }
}
