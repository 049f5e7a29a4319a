/*
 * Pairs an optional XmlEventSink with an XmlRawWriter created around this object. The write
 * callbacks from XmlListener forward unchanged to the sink when one was given and are otherwise
 * dropped, while writeRaw, writeElement and lookupValue go to the raw writer and convert its
 * checked exception into an EngineException. The raw writer is configured once in the constructor
 * while its initializing flag is set, then that flag is cleared.
 */
package BeldeRen;

public class ForwardingWriter implements XmlListener {

  private XmlRawWriter internalWriter;
  private XmlEventSink internalListener;

  public ForwardingWriter() {
    this(null);
  }

  public ForwardingWriter(XmlEventSink listener) {
    this(listener, null);
  }

  /**
   * Both shorter constructors chain here with null, and a null tag is replaced by the writer
   * object itself.
   */
  public ForwardingWriter(XmlEventSink listener, Object tag) {
    internalListener = listener;
    try
    {
      internalWriter = new XmlRawWriter(this, tag != null? tag : this);
      // Every setting gets an empty string, zero or false except a width of 60; if any setter
      // throws, the remaining ones are skipped and the exception is discarded.
      internalWriter.initializing = true;
      internalWriter.setIndenting(false);
      internalWriter.setVersion("");
      internalWriter.setEncoding("");
      internalWriter.setPrettyLevel(0);
      internalWriter.setLevel(0);
      internalWriter.setRootName("");
      internalWriter.setDocType("");
      internalWriter.setSystemId("");
      internalWriter.setFlags(0);
      internalWriter.setWidth(60);
      internalWriter.setOffset(0L);
      internalWriter.setNamespace("");
      internalWriter.setPrefix("");
    } catch (EngineCheckedException e) {
    }
    // Cleared outside the try, so the flag is reset even when configuration stopped early.
    internalWriter.initializing = false;
  }

  public void writeRaw(String raw) {
    try
    {
      // Text is wrapped in a single-argument Message; writeElement below uses the four-argument
      // form with its parameters in the same order.
      internalWriter.write(new Message(raw));
    }
    catch (EngineCheckedException e1)
    {
      throw new EngineException(e1);
    }
  }

  public void writeElement(int level, String name, String depth
                            , String index) {
    try
    {
      internalWriter.write(new Message(level, name, depth
                              , index));
    }
    catch (EngineCheckedException e1)
    {
      throw new EngineException(e1);
    }
  }

  public String lookupValue(String dtd) {
    try
    {
      // Returns whatever the raw writer looks up for the given string, converting only its
      // failure.
      return internalWriter.lookupValue(dtd);
    }
    catch (EngineCheckedException e)
    {
      throw new EngineException(e);
    }
  }

  @Override
  public void writeCode(int version, String path) {
    // Every sink callback below follows this pattern: with no sink the call has no effect and
    // returns normally.
    if (internalListener != null) {
      internalListener.writeCode(version, path);
    }
  }
  @Override
  public void writeNamed(String version, int index, String path) {
    if (internalListener != null) {
      internalListener.writeNamed(version, index, path);
    }
  }
  @Override
  public void writeCodeStart(int length, String name) {
    if (internalListener != null) {
      internalListener.writeCodeStart(length, name);
    }
  }
  @Override
  public void writeIndex(int index) {
    if (internalListener != null) {
      internalListener.writeIndex(index);
    }
  }
  @Override
  public void writeCodeEnd(int version, String path) {
    if (internalListener != null) {
      internalListener.writeCodeEnd(version, path);
    }
  }
  @Override
  public void writePair(String name, String value) {
    if (internalListener != null) {
      internalListener.writePair(name, value);
    }
  }
  @Override
  public void writeTriple(int size, String name, String value) {
    if (internalListener != null) {
      internalListener.writeTriple(size, name, value);
    }
  }
  @Override
  public void writeFlags(String name, boolean[] flags) {
    if (internalListener != null) {
      internalListener.writeFlags(name, flags);
    }
  }
  @Override
  public void writeEntry(String text, String path, String version
                         , String revision, String driver, boolean skip) {
    if (internalListener != null) {
      // All six arguments, including the skip flag, pass through unchanged.
      internalListener.writeEntry(text, path, version, revision
                                   , driver, skip);
    }
  }
  @Override
  public void writeBytes(byte[] bytes, String prefix, String contain
                         , String cseq, boolean overwrite) {
    if (internalListener != null) {
      internalListener.writeBytes(bytes, prefix, contain, cseq
                                   , overwrite);
    }
  }
  @Override
  public void writeText(String defaults) {
    if (internalListener != null) {
      internalListener.writeText(defaults);
    }
  }
  @Override
  public void writeCount(int size) {
    if (internalListener != null) {
      internalListener.writeCount(size);
    }
  }
  @Override
  public void writeMarked(String text, int size, String remark) {
    if (internalListener != null) {
      internalListener.writeMarked(text, size, remark);
    }
  }
  @Override
  public void writeBlob(int limit, long length, int delta
	, byte[] values) {
    if (internalListener != null) {
      internalListener.writeBlob(limit, length, delta, values);
    }
  }
}
