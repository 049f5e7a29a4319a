package BeldeRen;

/** Receives the parser component's events from JsonParserAdapter. */
public interface ParserListener {
   void fireEndTransfer(int direction);
   void fireError(int code, String description);
   /**
    * accept is an out parameter: the listener answers by writing into the array.
    */
   void fireConfirm(int code, int value, boolean[] accept);
   void fireHeader(String field, String value);
   void fireLog(int level, String message, String type);
   void fireProgress(int direction, long done, long total, int percent);
   /**
    * As with fireConfirm, the answer goes back through accept.
    */
   void fireServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
   void fireStatus(String message);
   void fireStartTransfer(int direction);
   void fireTransfer(int direction, long transferred, int percent, byte[] data);
}
