/*
 * Repeats a text argument a given number of times, e.g. 'ab' with a count of 3 gives 'ababab'.
 */
package BeldeRen;

public class ReplicateFunction extends AbstractFunction
{
    
  public ReplicateFunction() {
    super("REPLICATE", 12, 2, 2);
  }
  
  @Override
  public Object evaluate(EvalContext ctx, Object[] args) throws Exception
  {
    if ( ! validateArgs(args, true)) {return null;}

    int count = ValueConverter.toInt(args[1], 0);
    
    int maxColSize = ((Integer)ctx.get("defaultcolumnsize")).intValue();
    // The limit check runs before the sign checks, comparing against the context's
    // defaultcolumnsize; after it, a negative count yields null and zero an empty string.
    if (count > maxColSize) {
      throw ExceptionFactory.create("Function", Messages.format(
        "The count ({0}) is greater than the max column size ({1}).",
          new Object[]{count + "", maxColSize + ""}), new Object[0]);
    }
    if (count < 0) {
      //Return null
      return null;
    }
    if (count == 0) {
      //return empty string
      return "";
    }
    StringBuffer buf = new StringBuffer();
    String item = ValueConverter.toText(args[0], null);
    while (count > 0) {
      buf.append(item);
      count--;
    }
      
    return buf.toString();
  }
}
