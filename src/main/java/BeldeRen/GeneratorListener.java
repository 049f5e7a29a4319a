/*
 * Callbacks through which generator events are passed on to a listener, one fire method per kind
 * of event. Besides the events, it carries error and log reports and transfer progress with
 * direction, count, percentage and data.
 */
package BeldeRen;

/** Receives the generator component's events from JsonGeneratorAdapter. */
public interface GeneratorListener {
   void fireConnectionStatus(String paramString1, int paramInt, String paramString2);
   void fireDirList(String name, String dir, boolean paramBoolean, long paramLong, String paramString3);
   void fireEndTransfer(int direction);
   void fireError(int code, String description);
   void fireData(String name, byte[] data);
   void fireLog(int level, String message);
   void fireServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
   void fireStatus(String message);
   void fireStartTransfer(int direction);
   void fireTransfer(int direction, long transferred, int percent, byte[] data);
}
