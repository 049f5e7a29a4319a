package BeldeRen;

/** Receives an As3Connection's events. */
public interface As3Listener extends TransferEvents, LogEvents {
}
