package BeldeRen;

/** Receives the raw XML writer's events from ForwardingWriter. */
public interface XmlEventSink extends XmlListener {
}
