/*
 * The callbacks that the AS2 sender engine raises toward its receiver: connection, transfer
 * progress, headers, logs, recipient and server certificate details, errors and status.
 */
package BeldeRen;

/** The events of the AS2 sender engine, received by EdiAs2Sender. */
public interface As2EventListener {
   void onConnected(int code, String description);
   void onDisconnected(int code, String description);
   void onEndTransfer(int direction);
   void onError(int code, String description);
   void onHeader(String field, String value);
   void onLog(String type, byte[] data);
   void onRecipientInfo(String first, String second, String third, byte[] data);
   /**
    * accept is an array, so the receiver can write into its elements and the caller can read the
    * change after the call returns.
    */
   void onServerCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accept);
   void onStatusMessage(String message);
   void onStartTransfer(int direction);
   void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
}
