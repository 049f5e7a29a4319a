package BeldeRen;

/**
 * Record that supports long payloads as well
 */
class FlaggedRecord extends RecordBase
{
  /**
   * Constructor for flagged record
   */
  public FlaggedRecord()
  {
    super();
    setTag(encodeLong(116L));
    setFlags(193);
  }

  /**
   * Convert the record to a byte array
   * 
   * @return The byte array
   */
  @Override
  public byte[] toBytes()
  {
    // If more than 255 bytes, a flag indicates the longer length
    if (getPayload().length <= 255)
    {
      // Flags are recomputed on every serialization, so payload changes made after construction
      // are reflected.
      setFlags(193);
    }
    else
    {
      setFlags(209);
    }
    return super.toBytes();
  }
}
