/*
 * Event callbacks for the generator component. Each default method forwards its arguments
 * unchanged to one of the abstract methods declared here; for example, onTransferLog goes to
 * onConnectionStatus and onErrorCode goes to onStartTransfer.
 */
package BeldeRen;

/** The events of the generator component (an AS3 connection), received by JsonGeneratorAdapter: the As3Listener calls reach them. */
public interface GeneratorEvents extends As3Listener {
   void onConnectionStatus(String event, int code, String description);
   void onDirList(String name, String dir, boolean isDir, long size, String time);
   void onEndTransfer(int direction);
   void onData(String name, byte[] data);
   void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
   void onStatus(String message);
   void onStartTransfer(int direction);

   default void onTransferLog(String documentId, int size, String message) { onConnectionStatus(documentId, size, message); }
   default void onFileInfo(String name, String dir, boolean reliable, long stamp, String catalogFile) { onDirList(name, dir, reliable, stamp, catalogFile); }
   default void onBuffer(String name, byte[] data) { onData(name, data); }
   default void onMessage(String message) { onStatus(message); }
   /**
    * This five-argument onData goes to onServerAuthentication, not to the two-argument onData.
    */
   default void onData(byte[] content, String sid, String contentType, String urlPath, boolean[] ok) { onServerAuthentication(content, sid, contentType, urlPath, ok); }
   /**
    * onStatus(int) goes to onEndTransfer, while onStatus(String) is abstract.
    */
   default void onStatus(int code) { onEndTransfer(code); }
   default void onErrorCode(int code) { onStartTransfer(code); }
}
