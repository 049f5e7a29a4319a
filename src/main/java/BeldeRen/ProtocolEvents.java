package BeldeRen;

/** The events of the protocol client, received by ProtocolSettingsForwarder. */
public interface ProtocolEvents {
   /**
    * Connection and disconnection carry the same name, value, code and description.
    */
   void onConnectionStatus(String name, String value, int code, String description);
   void onHeader(String name, String value, String detail);
   void onEnd();
   void onDisconnected(String name, String value, int code, String description);
   void onError(int code, String description);
   /**
    * The level is a string here, while onError reports an int code.
    */
   void onLog(String level, String message);
   void onCertificateInfo(String name, String type, String value, String detail);
   void onRequest(String name, String value, String detail);
   void onResponse(String name, String value, String detail);
   void onStart(String name);
   void onRedirect(String name, String type, String value, String detail);
   /**
    * direction and count are the only numbers of a transfer besides its code.
    */
   void onTransfer(int direction, String name, int code, String source, String target, String type, String detail, int count);
}
