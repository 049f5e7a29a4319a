package BeldeRen;

public class JsonGeneratorAdapter
  implements GeneratorEvents
{
  private GeneratorComponent jsonGeneratorReceiver = null;
  private GeneratorListener content = null;

  public JsonGeneratorAdapter()
  {
    this(null);
  }

  public JsonGeneratorAdapter(GeneratorListener paramListener)
  {
    this(paramListener, null);
  }

  public JsonGeneratorAdapter(GeneratorListener paramListener, Object paramObject)
  {
    this.content = paramListener;
    try
    {
      this.jsonGeneratorReceiver = new GeneratorComponent(this, paramObject == null ? this : paramObject);
      this.jsonGeneratorReceiver.initializing = true;
      this.jsonGeneratorReceiver.setEventsEnabled(false);
      this.jsonGeneratorReceiver.setLogPath("1.0");
      this.jsonGeneratorReceiver.setDelimiter("");
      this.jsonGeneratorReceiver.setX("");
      this.jsonGeneratorReceiver.setDebug(true);
      this.jsonGeneratorReceiver.setToId("");
      this.jsonGeneratorReceiver.setPassword("");
      this.jsonGeneratorReceiver.setBinaryData(new byte[0]);
      this.jsonGeneratorReceiver.setLocalFile("");
      this.jsonGeneratorReceiver.setMode(0);
      this.jsonGeneratorReceiver.setRetryCount(3);
      this.jsonGeneratorReceiver.setTimeout(60);
      this.jsonGeneratorReceiver.setFromId("");
    } catch (EngineCheckedException localEngineCheckedException) {
    }
    this.jsonGeneratorReceiver.initializing = false;
  }

  public void writeRaw(String paramString)
  {
    try {
      this.jsonGeneratorReceiver.process(new Message(paramString));
    }
    catch (EngineCheckedException localEngineCheckedException)
    {
      throw new EngineException(localEngineCheckedException);
    }
  }

  public void writeMessage(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    try {
      this.jsonGeneratorReceiver.process(new Message(paramInt, paramString1, paramString2, paramString3));
    }
    catch (EngineCheckedException localEngineCheckedException)
    {
      throw new EngineException(localEngineCheckedException);
    }
  }

  public String getValue(String paramString)
  {
    try {
      return this.jsonGeneratorReceiver.config(paramString);
    }
    catch (EngineCheckedException localEngineCheckedException)
    {
      throw new EngineException(localEngineCheckedException);
    }
  }

  @Override
  public void onConnectionStatus(String paramString1, int paramInt, String paramString2) {
    if (this.content != null)
      this.content.fireConnectionStatus(paramString1, paramInt, paramString2);
  }

  @Override
  public void onDirList(String paramString1, String paramString2, boolean paramBoolean, long paramLong, String paramString3) {
    if (this.content != null)
      this.content.fireDirList(paramString1, paramString2, paramBoolean, paramLong, paramString3);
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
  public void onData(String paramString, byte[] paramArrayOfByte) {
    if (this.content != null)
      this.content.fireData(paramString, paramArrayOfByte);
  }

  @Override
  public void onLog(int paramInt, String paramString) {
    if (this.content != null)
      this.content.fireLog(paramInt, paramString);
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
