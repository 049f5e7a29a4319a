package BeldeRen;

public class LdmonthFunction extends AbstractFunction
{
  public LdmonthFunction()
  {
    super("LDMONTH", 91, 1, 2);
  }

  @Override
  public Object evaluate(EvalContext context, Object[] args)
    throws Exception
  {
    checkArgs(args);
    DateUtils date = toDate(context, args[0], DateUtils.today());
    if (args.length >= 2)
    {
      int months = ValueConverter.toInt(args[1], 0);
      date.addMonths(months);
    }
    // Example: the 15th of January with a months argument of 1 gives the last day of February.
    int year = date.getYear();
    int month = date.getMonth();
    int lastDay = date.getDaysInMonth();

    return new DateUtils(year, month, lastDay);
  }
}
