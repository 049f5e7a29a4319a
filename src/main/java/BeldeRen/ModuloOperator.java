/*
 * Two-argument MOD that returns null when either argument is null, and otherwise takes the
 * remainder in the widest type present.
 */
package BeldeRen;

import java.math.BigDecimal;

public class ModuloOperator extends AbstractFunction
{
  public ModuloOperator()
  {
    super("MOD", -99, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args) throws Exception
  {
    checkArguments(args);
    Object value1 = args[0];
    Object value2 = args[1];
    if (isNull(value1) || isNull(value2))
    {
      return null;
    }
    // Types are tried from BigDecimal through Double, Float and Long before falling back to int.
    // Java's % keeps the dividend's sign, so -7 MOD 3 is -1. A zero divisor throws
    // ArithmeticException for BigDecimal, long and int, but gives NaN for Double and Float.
    if (value1 instanceof BigDecimal || value2 instanceof BigDecimal)
    {
      return ValueConverter.toBigDecimal(value1, new BigDecimal(0)).remainder(ValueConverter.toBigDecimal(value2, new BigDecimal(0)));
    }
    if (value1 instanceof Double|| value2 instanceof Double)
    {
      return ValueConverter.toDouble(value1, 0.0) % ValueConverter.toDouble(value2, 0.0);
    }

    if (value1 instanceof Float|| value2 instanceof Float)
    {
      return ValueConverter.toFloat(value1, 0.0F) % ValueConverter.toFloat(value2, 0.0F);
    }
    if (value1 instanceof Long|| value2 instanceof Long)
    {
      return ValueConverter.toLong(value1, 0L) % ValueConverter.toLong(value2, 0L);
    }
    return ValueConverter.toInt(value1, 0) % ValueConverter.toInt(value2, 0);
  }
}
