package BeldeRen;

/** The events of the resolving engine, received by EventForwarder. */
public interface EngineCallback {
   void onEvent(int event, String eTrace, byte[] eProp);
   void onStatus(int status);
}
