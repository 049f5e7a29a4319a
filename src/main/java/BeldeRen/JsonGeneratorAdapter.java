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

  public JsonGeneratorAdapter(GeneratorListener listener)
  {
    this(listener, null);
  }

  /**
   * With no owner, the adapter itself becomes the owner. Without a listener, every event below is
   * dropped.
   */
  public JsonGeneratorAdapter(GeneratorListener listener, Object owner)
  {
    this.content = listener;
    try
    {
      this.jsonGeneratorReceiver = new GeneratorComponent(this, owner == null ? this : owner);
      // Defaults are applied with initializing set and events off. A failing setter skips the
      // rest, and initializing is cleared either way.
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
    } catch (EngineCheckedException e) {
    }
    this.jsonGeneratorReceiver.initializing = false;
  }

  /**
   * Checked engine failures are rethrown unchecked as EngineException, here and in the two methods
   * below.
   */
  public void writeRaw(String text)
  {
    try {
      this.jsonGeneratorReceiver.process(new Message(text));
    }
    catch (EngineCheckedException e)
    {
      throw new EngineException(e);
    }
  }

  public void writeMessage(int type, String paramString1, String paramString2, String paramString3)
  {
    try {
      this.jsonGeneratorReceiver.process(new Message(type, paramString1, paramString2, paramString3));
    }
    catch (EngineCheckedException e)
    {
      throw new EngineException(e);
    }
  }

  public String getValue(String request)
  {
    try {
      return this.jsonGeneratorReceiver.config(request);
    }
    catch (EngineCheckedException e)
    {
      throw new EngineException(e);
    }
  }

  @Override
  public void onConnectionStatus(String paramString1, int paramInt, String paramString2) {
    if (this.content != null)
      this.content.fireConnectionStatus(paramString1, paramInt, paramString2);
  }

  @Override
  public void onDirList(String name, String dir, boolean paramBoolean, long paramLong, String paramString3) {
    if (this.content != null)
      this.content.fireDirList(name, dir, paramBoolean, paramLong, paramString3);
  }

  @Override
  public void onEndTransfer(int direction) {
    if (this.content != null)
      this.content.fireEndTransfer(direction);
  }

  @Override
  public void onError(int code, String description) {
    if (this.content != null)
      this.content.fireError(code, description);
  }

  @Override
  public void onData(String name, byte[] data) {
    if (this.content != null)
      this.content.fireData(name, data);
  }

  @Override
  public void onLog(int level, String message) {
    if (this.content != null)
      this.content.fireLog(level, message);
  }

  @Override
  public void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
    // The accept array is passed on as is, so a listener's writes to it reach the caller.
    if (this.content != null)
      this.content.fireServerAuthentication(certificate, subject, issuer, status, accept);
  }

  @Override
  public void onStatus(String message) {
    if (this.content != null)
      this.content.fireStatus(message);
  }

  @Override
  public void onStartTransfer(int direction) {
    if (this.content != null)
      this.content.fireStartTransfer(direction);
  }

  @Override
  public void onTransfer(int direction, long transferred, int percent, byte[] data) {
    if (this.content != null)
      this.content.fireTransfer(direction, transferred, percent, data);
  }
}
