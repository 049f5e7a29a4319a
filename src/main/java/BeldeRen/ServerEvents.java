package BeldeRen;

/** The events of the AS4 server engine (AS4ServerRequest). */
public interface ServerEvents {
   void fireHeader(String field, String value);
   void firePart(String id, String type, String name, String file);
   void firePartData(String id, String type, String name, byte[] data);
   void fireError(int code, String description);
   void fireAuthorization(String user, String[] values, String status, boolean[] accept);
}
