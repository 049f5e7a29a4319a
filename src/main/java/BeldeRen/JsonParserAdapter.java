package BeldeRen;

public class JsonParserAdapter
  implements ParserEvents
{
  private ParserComponent jsonParserReceiver = null;
  private ParserListener content = null;

  public JsonParserAdapter()
  {
    this(null);
  }

  public JsonParserAdapter(ParserListener paramListener)
  {
    this(paramListener, null);
  }

  public JsonParserAdapter(ParserListener paramListener, Object paramObject)
  {
    this.content = paramListener;
    try
    {
      this.jsonParserReceiver = new ParserComponent(this, paramObject == null ? this : paramObject);
      this.jsonParserReceiver.initializing = true;
      this.jsonParserReceiver.setEventsEnabled(false);
      this.jsonParserReceiver.setRemoteFile("");
      this.jsonParserReceiver.setRemotePort(0);
      this.jsonParserReceiver.setLocalHost("");
      this.jsonParserReceiver.setOverwrite(false);
      this.jsonParserReceiver.setStartByte(0);
      this.jsonParserReceiver.setTimeout(60);
    } catch (EngineCheckedException localEngineCheckedException) {
    }
    this.jsonParserReceiver.initializing = false;
  }

  public void writeRawText(String paramString)
  {
    try
    {
      this.jsonParserReceiver.process(new Message(paramString));
    }
    catch (EngineCheckedException localEngineCheckedException)
    {
      throw new EngineException(localEngineCheckedException);
    }
  }

  public void writeMessage(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    try
    {
      this.jsonParserReceiver.process(new Message(paramInt, paramString1, paramString2, paramString3));
    }
    catch (EngineCheckedException localEngineCheckedException)
    {
      throw new EngineException(localEngineCheckedException);
    }
  }

  public String getStringValue(String paramString)
  {
    try
    {
      return this.jsonParserReceiver.config(paramString);
    }
    catch (EngineCheckedException localEngineCheckedException)
    {
      throw new EngineException(localEngineCheckedException);
    }
  }

  @Override
  public void onEndTransfer(int paramInt) {
    if (this.content != null)
      this.content.fireEndTransfer(paramInt);
  }

  @Override
  public void onError(int paramInt, String paramString) {
    if (this.content != null)
      this.content.fireError(paramInt, paramString);
  }

  @Override
  public void onConfirm(int paramInt1, int paramInt2, boolean[] paramArrayOfBoolean) {
    if (this.content != null)
      this.content.fireConfirm(paramInt1, paramInt2, paramArrayOfBoolean);
  }

  @Override
  public void onHeader(String paramString1, String paramString2) {
    if (this.content != null)
      this.content.fireHeader(paramString1, paramString2);
  }

  @Override
  public void onLog(int paramInt, String paramString1, String paramString2) {
    if (this.content != null)
      this.content.fireLog(paramInt, paramString1, paramString2);
  }

  @Override
  public void onProgress(int paramInt1, long paramLong1, long paramLong2, int paramInt2) {
    if (this.content != null)
      this.content.fireProgress(paramInt1, paramLong1, paramLong2, paramInt2);
  }

  @Override
  public void onServerAuthentication(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean) {
    if (this.content != null)
      this.content.fireServerAuthentication(paramArrayOfByte, paramString1, paramString2, paramString3, paramArrayOfBoolean);
  }

  @Override
  public void onStatus(String paramString) {
    if (this.content != null)
      this.content.fireStatus(paramString);
  }

  @Override
  public void onStartTransfer(int paramInt) {
    if (this.content != null)
      this.content.fireStartTransfer(paramInt);
  }

  @Override
  public void onTransfer(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte) {
    if (this.content != null)
      this.content.fireTransfer(paramInt1, paramLong, paramInt2, paramArrayOfByte);
  }
}
