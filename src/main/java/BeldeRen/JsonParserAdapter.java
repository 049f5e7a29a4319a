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

  public JsonParserAdapter(ParserListener listener)
  {
    this(listener, null);
  }

  /**
   * With no owner, the adapter itself becomes the owner. Without a listener, every event below is
   * dropped.
   */
  public JsonParserAdapter(ParserListener listener, Object owner)
  {
    this.content = listener;
    try
    {
      this.jsonParserReceiver = new ParserComponent(this, owner == null ? this : owner);
      // Defaults are applied with initializing set and events off. A failing setter skips the
      // rest, and initializing is cleared either way.
      this.jsonParserReceiver.initializing = true;
      this.jsonParserReceiver.setEventsEnabled(false);
      this.jsonParserReceiver.setRemoteFile("");
      this.jsonParserReceiver.setRemotePort(0);
      this.jsonParserReceiver.setLocalHost("");
      this.jsonParserReceiver.setOverwrite(false);
      this.jsonParserReceiver.setStartByte(0);
      this.jsonParserReceiver.setTimeout(60);
    } catch (EngineCheckedException e) {
    }
    this.jsonParserReceiver.initializing = false;
  }

  /**
   * Checked engine failures are rethrown unchecked as EngineException, here and in the two methods
   * below.
   */
  public void writeRawText(String text)
  {
    try
    {
      this.jsonParserReceiver.process(new Message(text));
    }
    catch (EngineCheckedException e)
    {
      throw new EngineException(e);
    }
  }

  public void writeMessage(int type, String paramString1, String paramString2, String paramString3)
  {
    try
    {
      this.jsonParserReceiver.process(new Message(type, paramString1, paramString2, paramString3));
    }
    catch (EngineCheckedException e)
    {
      throw new EngineException(e);
    }
  }

  public String getStringValue(String request)
  {
    try
    {
      return this.jsonParserReceiver.config(request);
    }
    catch (EngineCheckedException e)
    {
      throw new EngineException(e);
    }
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
  public void onConfirm(int code, int value, boolean[] accept) {
    // The accept array is passed on as is, so a listener's writes to it reach the caller.
    if (this.content != null)
      this.content.fireConfirm(code, value, accept);
  }

  @Override
  public void onHeader(String field, String value) {
    if (this.content != null)
      this.content.fireHeader(field, value);
  }

  @Override
  public void onLog(int level, String message, String type) {
    if (this.content != null)
      this.content.fireLog(level, message, type);
  }

  @Override
  public void onProgress(int direction, long done, long total, int percent) {
    if (this.content != null)
      this.content.fireProgress(direction, done, total, percent);
  }

  @Override
  public void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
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
