package BeldeRen;

public class TanFunction extends AbstractFunction
{
  public TanFunction()
  {
    super("TAN", 8, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArgs(args);
    if (isNullValue(args[0]))
      return null;
    // Math.tan takes radians. A null argument has already returned null above.
    double value = ValueConverter.toDouble(args[0], 0D);
    return toResult(Math.tan(value));
  }
}
