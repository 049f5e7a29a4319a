package BeldeRen;

/** The log events of an AS3 transport, received by As3Connection. */
public interface LogEvents {
   void onTransferLog(String documentId, int size, String message);
   void onLog(int level, String message);
}
