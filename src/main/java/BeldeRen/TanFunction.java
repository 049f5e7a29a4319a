package BeldeRen;

public class TanFunction extends AbstractFunction
{
  public TanFunction()
  {
    super("TAN", 8, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext paramEvalContext, Object[] paramArrayOfObject)
    throws Exception
  {
    checkArgs(paramArrayOfObject);
    if (isNullValue(paramArrayOfObject[0]))
      return null;
    double d = ValueConverter.toDouble(paramArrayOfObject[0], 0D);
    return toResult(Math.tan(d));
  }
}
