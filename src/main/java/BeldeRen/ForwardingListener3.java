/*
 * Relays every TraceListener callback to an optional TraceTarget and also owns a TraceLogger that
 * reports back to this object. Each on method forwards its arguments unchanged when a target was
 * given and does nothing otherwise, so a listener built with no arguments drops all events.
 * getText is the one path into the logger and turns its checked exception into an EngineException.
 */
package BeldeRen;

public class ForwardingListener3 implements TraceListener {

  private TraceTarget internalListener;
  private TraceLogger internalWriter;

  public ForwardingListener3() {
    this(null);
  }

  public ForwardingListener3(TraceTarget listener) {
    this(listener, null);
  }

  /**
   * Both shorter constructors chain here with null; a null tag makes the listener itself the
   * logger's tag.
   */
  public ForwardingListener3(TraceTarget listener, Object tag) {
    internalListener = listener;
    try {
      internalWriter = new TraceLogger(this, tag != null? tag : this);

      // The flag stays set while the logger is configured and is cleared after the try block
      // whether or not a setter threw, since the catch discards the exception.
      internalWriter.initializing = true;
      internalWriter.setEnabled(false);
      internalWriter.setCaching(false);
      internalWriter.setStrict(false);

    } catch (EngineCheckedException e) {
    }
    internalWriter.initializing = false;
  }

  public String getText(String cmd) {
    try {
      return internalWriter.getText(cmd);
    } catch (EngineCheckedException e) {
      // Wrapping lets callers of getText avoid declaring the checked exception.
      throw new EngineException(e);
    }
  }

  @Override
  public void onBegin(String s1, String s2, int n1, String s3) {
    // The same null check guards every callback below: a missing target turns each event into a
    // no-op that returns normally.
    if (internalListener != null) {
      internalListener.onBegin(s1, s2, n1, s3);
    }
  }
  @Override
  public void onStep(String s1, String s2, int n1, String s3) {
    if (internalListener != null) {
      internalListener.onStep(s1, s2, n1, s3);
    }
  }
  @Override
  public void onKey(String s1, String s2, String s3) {
    if (internalListener != null) {
      internalListener.onKey(s1, s2, s3);
    }
  }
  @Override
  public void onCode(int n1, String s2) {
    if (internalListener != null) {
      internalListener.onCode(n1, s2);
    }
  }
  @Override
  public void onEnd() {
    if (internalListener != null) {
      internalListener.onEnd();
    }
  }
  @Override
  public void onPair(String s1, String s2) {
    if (internalListener != null) {
      internalListener.onPair(s1, s2);
    }
  }
  @Override
  public void onField(String s1, String s2, String s3, String s4) {
    if (internalListener != null) {
      internalListener.onField(s1, s2, s3, s4);
    }
  }
  @Override
  public void onValue(String s1, String s2, String s3) {
    if (internalListener != null) {
      internalListener.onValue(s1, s2, s3);
    }
  }
  @Override
  public void onItem(String s1, String s2, String s3) {
    if (internalListener != null) {
      internalListener.onItem(s1, s2, s3);
    }
  }
  @Override
  public void onName(String s1) {
    if (internalListener != null) {
      internalListener.onName(s1);
    }
  }
  @Override
  public void onAttribute(String s1, String s2, String s3, String s4) {
    if (internalListener != null) {
      internalListener.onAttribute(s1, s2, s3, s4);
    }
  }
  @Override
  public void onRecord(int n1, String s2, int n3, String s1, String s4, String s5
	, String s6, int n2) {
    if (internalListener != null) {
      internalListener.onRecord(n1, s2, n3, s1, s4, s5, s6, n2);
    }
  }
}
