package BeldeRen;

/**
 * Adapter around a stream component for transforming strings
 *
 */
public class StreamBufferAdapter implements ByteStreamSource
{
  // Properties
  private DeflaterStream stream = null;
  private StreamHandler handler = null;

  /**
   * Constructor for StreamBufferAdapter
   */
  public StreamBufferAdapter()
  {
    // Delegates with no handler and the adapter itself as the stream owner.
    this(null);

    return;
  }

  /**
   * Constructor for StreamBufferAdapter
   * 
   * @param handler
   *          The StreamHandler object to use
   */
  public StreamBufferAdapter(StreamHandler handler)
  {
    this(handler, null);

    return;
  }

  /**
   * Constructor for StreamBufferAdapter
   * 
   * @param handler
   *          The StreamHandler object to use
   * @param resourceLocator
   *          The owner object for the stream, this adapter if null
   */
  public StreamBufferAdapter(StreamHandler handler, Object resourceLocator)
  {
    this.handler = handler;

    // Setup failures are swallowed, leaving whatever settings were applied before the failure.
    try
    {
      // The stream's owner is this adapter unless a resource locator is given.
      stream = new DeflaterStream(this, (resourceLocator == null) ? this : resourceLocator);

      stream.initializing = true;

      stream.setEnabled(false);
      stream.setLevel(0);
      stream.setMode(100);
      stream.setOffset(0);
      stream.setBufferSize(16);
      stream.setInput(new byte[0]);
    }
    catch (EngineCheckedException ex)
    {
    }

    // Cleared after the catch, so a setter that fails still leaves initializing false.
    stream.initializing = false;

    return;
  }

  /**
   * Set the level
   * <p>
   * 
   * @param level
   *          the new level
   */
  public void setLevel(int level)
  {
    try
    {
      stream.setLevel(level);
    }
    catch (EngineCheckedException ex)
    {
      // Checked engine errors are rethrown as the unchecked EngineException, here and in the other
      // setters, so callers need no throws clause.
      throw new EngineException(ex);
    }

    return;
  }

  /**
   * Get the stored byte array
   * <p>
   * 
   * @return the byte array
   */
  public byte[] getBytes()
  {
    return stream.getOutput();
  }

  /**
   * Set the buffer size for the input buffer
   * <p>
   * 
   * @param size
   *          the size of the input buffer
   */
  public void setBufferSize(int size)
  {
    try
    {
      stream.setBufferSize(size);
    }
    catch (EngineCheckedException ex)
    {
      throw new EngineException(ex);
    }

    return;
  }

  /**
   * Transform a string
   * <p>
   * 
   * @param input
   *          input string
   */
  public String transform(String input)
  {
    try
    {
      return stream.transform(input);
    }
    catch (EngineCheckedException ex)
    {
      throw new EngineException(ex);
    }
  }

  /**
   * Flush the buffer manually
   * <p>
   */
  public void finish()
  {
    try
    {
      stream.flush();
    }
    catch (EngineCheckedException ex)
    {
      throw new EngineException(ex);
    }
  }
}
