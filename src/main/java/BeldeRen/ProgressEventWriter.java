package BeldeRen;

import java.io.InputStream;

/**
 * Class that enables ProgressEvent handling for string writing
 */
public class ProgressEventWriter extends EngineText implements ByteWriter
{
  // Properties
  private InputStream stream = null;
  private String fileComment = "";
  private String encodedValue = "";
  private byte[] buffer = ProgressEventWriter.DEFAULT_BUFFER;

  /**
   * Constructor for ProgressEventWriter
   * 
   * @param source
   *          Some Object
   * @param others
   *          Some Object
   */
  public ProgressEventWriter( Object source, Object others )
  {
    super(others);

    // Any other source type leaves the inherited source field unchanged.
    if ( source instanceof ProgressSource )
    {
      this.source = (ProgressSource)source;
    }
  }

  /**
   * Overrides the StreamSink write method
   * 
   * @param bytes
   *          The array of bytes to write
   */
  @Override
  public void write( byte[] bytes, int offset, int length )
  {
    // Copies only the requested slice, e.g. offset 4 and length 3 copy indexes 4 to 6; a negative
    // length throws, and a range past the end is padded with zeros.
    writeBytes(java.util.Arrays.copyOfRange(bytes, offset, offset + length), length, writeTarget, writeOptions);
  }

  /**
   * Overrides the flush method from StreamLoader
   */
  @Override
  protected void flush( )
  {
  }

  /**
   * Set the encoded value
   * <p>
   * 
   * @param value
   *          the supplied value
   * @exception EngineCheckedException
   *              if the value cannot be set
   */
  public void setEncodedValue( String value ) throws EngineCheckedException
  {
    // State 2 is treated as busy and reported with code 125 before the value is encoded.
    if( state == 2 )
    {
      reportError(125, "Component is busy.");
    }

    encodedValue = encode(value);
  }

  /**
   * Get property. Overrides the base handling so we can provide the file comment property.
   * <p>
   * 
   * @param request
   *          property request
   * @return property value
   * @exception EngineCheckedException
   *              if the property request cannot be handled
   */
  @Override
  protected String getProperty( PropertyRequest request ) throws EngineCheckedException
  {
    // Both properties share one entry point: a get returns the value as text, a set stores it and
    // returns an empty string.
    if( request.is("writetoprogressevent") )
    {
      if( request.isGet() )
        return "" + getWriteToProgressEvent();

      setWriteToProgressEvent(request.getTypedValue());

      return "";
    }
    if( request.is("FileComment") )
    {
      if( request.isGet() )
        return fileComment;

      fileComment = request.getStringValue(); 
      return "";
    }

    // Unknown property names fall through to the base handling.
    return super.getProperty(request);
  }
}
