package BeldeRen;

/** The messages and data a connection (ConnectionBase) reports. */
interface Listener {
   void onMessage(String message);
   void onData(byte[] content, String sid, String contentType, String urlPath, boolean[] ok);
}
