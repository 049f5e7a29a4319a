package BeldeRen;

public class RadiansFunction extends AbstractFunction
{
  public RadiansFunction()
  {
    super("RADIANS", 8, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArgs(args);
    if (isNullValue(args[0]))
      return null;
    double degrees = ValueConverter.toDouble(args[0], 0D);
    // Multiplies by pi/180: 180 degrees gives pi, and 90 gives about 1.5708.
    return Double.valueOf(degrees * 0.017453292519943295);
  }
}
