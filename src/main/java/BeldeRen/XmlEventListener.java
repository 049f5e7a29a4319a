package BeldeRen;

/** Receives the XML parser's events from ForwardingListener. */
public interface XmlEventListener extends XmlHandler {
}
