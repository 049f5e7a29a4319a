package BeldeRen;

class ProcessingContext
{
  public HeaderInfo headerInfo = null;
  public ParserState parserState = null;
  public EncodingInfo encodingInfo = null;
  public DataHolder dataHolder = null;
  public ResultSetInfo resultSet = null;
  public KeyData keyData = null;
  public BcfksKeyStoreLoader cursor = null;
  public byte[] buffer = BaseComponent.EMPTY_PAYLOAD;
}
