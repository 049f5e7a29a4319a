/*
 * Adds five AS4 server handlers to ServerEvents and gives default fire* methods that route each
 * engine call to one handler, so an implementer writes only the on* methods.
 */
package BeldeRen;

/** The events of the AS4 server, received by As4SettingsForwarder: the engine's fire* calls reach them. */
public interface As4Events extends ServerEvents {
   void onError(int code, String description);
   void onLog(String level, String message);
   void onPartInfo(String name, String type, String value, String detail);
   void onSignerInfo(String name, String type, String value, byte[] data);
   void onServerAuthentication(String name, String[] values, String status, boolean[] accepted);

   /**
    * Headers arrive as log entries: the field name is passed as the level argument of onLog.
    */
   default void fireHeader(String field, String value) { onLog(field, value); }
   default void firePart(String id, String type, String name, String file) { onPartInfo(id, type, name, file); }
   default void firePartData(String id, String type, String name, byte[] data) { onSignerInfo(id, type, name, data); }
   default void fireError(int code, String description) { onError(code, description); }
   default void fireAuthorization(String user, String[] values, String status, boolean[] accept) { onServerAuthentication(user, values, status, accept); }
}
