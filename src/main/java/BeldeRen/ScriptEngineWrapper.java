/*
 * Wraps a script engine that is set up with empty input, output, error and source and left
 * disabled. It evaluates code strings through the engine and forwards engine messages to an
 * optional listener.
 */
package BeldeRen;

public class ScriptEngineWrapper implements MessageHandler
{
  private ScriptEngine engine = null;
  private MessageListener listener = null;

  public ScriptEngineWrapper()
  {
    this(null);
  }

  public ScriptEngineWrapper(MessageListener errorListener)
  {
    this(errorListener, null);
  }

  public ScriptEngineWrapper(MessageListener errorListener, Object env)
  {
    listener = errorListener;

    try
    {
      // With no env the wrapper itself serves as environment; configuring stays true while
      // settings are applied and is cleared afterwards. A checked exception during setup is
      // swallowed.
      engine = new ScriptEngine(this, env == null ? this : env);
      engine.configuring = true;
      engine.setTracing(false);
      engine.setMode(2);
      engine.setInputBytes(new byte[0]);
      engine.setOutputBytes(new byte[0]);
      engine.setSource("");
      engine.setErrorBytes(new byte[0]);
      engine.setEnabled(false);
    }
    catch(EngineCheckedException e)
    {
    }
    engine.configuring = false;
  }

  public String evaluateString(String code)
  {
    try
    {
      return engine.evaluate(code);
    }
    catch(EngineCheckedException e)
    {
      // Checked engine errors are rethrown unchecked, so callers need no throws clause.
      throw new EngineException(e);
    }
  }

  @Override
  public void onMessage(int eventType, String eventMessage)
  {
  	// Messages are dropped when no listener was given.
  	if(listener != null)
  		listener.onMessage(eventType, eventMessage);
  }
}
