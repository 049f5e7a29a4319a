package BeldeRen;

public class LdmonthFunction extends AbstractFunction
{
  public LdmonthFunction()
  {
    super("LDMONTH", 91, 1, 2);
  }

  @Override
  public Object evaluate(EvalContext paramEvalContext, Object[] paramArrayOfObject)
    throws Exception
  {
    checkArgs(paramArrayOfObject);
    DateUtils localDateUtils = toDate(paramEvalContext, paramArrayOfObject[0], DateUtils.today());
    if (paramArrayOfObject.length >= 2)
    {
      int i = ValueConverter.toInt(paramArrayOfObject[1], 0);
      localDateUtils.addMonths(i);
    }
    int j = localDateUtils.getYear();
    int k = localDateUtils.getMonth();
    int m = localDateUtils.getDaysInMonth();

    return new DateUtils(j, k, m);
  }
}
