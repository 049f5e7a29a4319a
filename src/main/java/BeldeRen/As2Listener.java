package BeldeRen;

/** Receives the AS2 sender's events from EdiAs2Sender. */
public interface As2Listener extends As2EventListener {
}
