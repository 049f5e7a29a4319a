package BeldeRen;

final class NoOpLimit extends CommandResult
{
	public NoOpLimit()
	{
		super(null);
	}

	@Override
	public void close() throws RuntimeException
	{

	}

	/**
	 * Always reports -1 as its length. Closing does nothing.
	 */
	@Override
	public long getLength()
	{
		return -1;
	}
}
