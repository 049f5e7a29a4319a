package BeldeRen;

public class RadiansFunction extends AbstractFunction
{
  public RadiansFunction()
  {
    super("RADIANS", 8, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext paramEvalContext, Object[] paramArrayOfObject)
    throws Exception
  {
    checkArgs(paramArrayOfObject);
    if (isNullValue(paramArrayOfObject[0]))
      return null;
    double d = ValueConverter.toDouble(paramArrayOfObject[0], 0D);
    return Double.valueOf(d * 0.017453292519943295);
  }
}
