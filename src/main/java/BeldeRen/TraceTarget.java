package BeldeRen;

/** Receives the trace logger's events from ForwardingListener3. */
public interface TraceTarget extends TraceListener {
}
