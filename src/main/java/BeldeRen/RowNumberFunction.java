package BeldeRen;

public class RowNumberFunction extends AbstractFunction
{
	public RowNumberFunction()
	{
		super("_ROW_NUMBER_", 4, 0, 1);
	}

	/**
	 * Always returns -1, whatever the arguments. The function is not an aggregate.
	 */
	@Override
	public Object evaluate(EvalContext ctx, Object[] parms) throws Exception
	{
		return -1;
	}

	@Override
	public boolean isAggregate()
	{
		return false;
	}
}
