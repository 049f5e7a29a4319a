package BeldeRen;

/** Receives the events of ProtocolSettingsForwarder and ForwardingListener4. */
public interface ProtocolListener extends ProtocolEvents, ProtocolHandler {
}
