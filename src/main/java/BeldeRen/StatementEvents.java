/*
 * Callbacks an HTTP engine fires as a request runs: connect, status line, each header, transfer
 * start, chunks and end, errors and disconnect, plus hooks for redirects, cookies and
 * certificates.
 */
package BeldeRen;

/** The events of the HTTP client engine, received by CommandWrapper. */
public interface StatementEvents {
   void onConnected(int statusCode, String description);
   void onConnectionStatus(String event, int statusCode, String description);
   void onDisconnected(int statusCode, String description);
   void onEndTransfer(int direction);
   void onError(int errorCode, String description);
   void onHeader(String field, String value);
   void onLog(int level, String message, String logType);
   /**
    * The boolean array lets the receiver answer whether to accept.
    */
   void onRedirect(String location, boolean[] accept);
   void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);
   void onServerCertificate(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
   void onSecureStatus(String message);
   void onStartTransfer(int direction);
   void onStatus(String version, int statusCode, String description);
   /**
    * data is the chunk just read, and StatementCore passes -1 as percentDone when the reply gave
    * no positive length.
    */
   void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
}
