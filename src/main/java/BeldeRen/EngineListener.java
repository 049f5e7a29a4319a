package BeldeRen;

/** Receives the events of DocumentWrapper and EventForwarder. */
public interface EngineListener extends EngineCallbacks, EngineCallback {
}
