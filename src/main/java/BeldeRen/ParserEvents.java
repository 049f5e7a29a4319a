/*
 * Lists the ten named parser events; each default method forwards one generic callback to one
 * named event with its arguments in the same order, so an implementer writes only the named
 * handlers.
 */
package BeldeRen;

/** The events of the parser component, received by JsonParserAdapter: the parser engine's EventSink calls reach them. */
public interface ParserEvents extends EventSink {
   void onEndTransfer(int direction);
   void onError(int code, String description);
   /**
    * accept is an array so the handler can store its answer in an element that the caller then
    * reads.
    */
   void onConfirm(int code, int value, boolean[] accept);
   void onHeader(String field, String value);
   void onLog(int level, String message, String type);
   void onProgress(int direction, long done, long total, int percent);
   void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
   void onStatus(String message);
   void onStartTransfer(int direction);
   void onTransfer(int direction, long transferred, int percent, byte[] data);

   /**
    * Each default keeps the argument order, so onLevel(2) arrives as onEndTransfer(2), and onRange
    * passes low and high as done and total.
    */
   default void onLevel(int level) { onEndTransfer(level); }
   default void onMessage(int level, String text) { onError(level, text); }
   default void onFlags(int priority, int flags, boolean[] keys) { onConfirm(priority, flags, keys); }
   default void onPair(String name, String value) { onHeader(name, value); }
   default void onEntry(int priority, String name, String value) { onLog(priority, name, value); }
   default void onRange(int level, long low, long high, int flags) { onProgress(level, low, high, flags); }
   default void onBinary(byte[] data, String tag, String prefix, String suffix, boolean[] flags) { onServerAuthentication(data, tag, prefix, suffix, flags); }
   default void onText(String text) { onStatus(text); }
   default void onCode(int type) { onStartTransfer(type); }
   default void onBlock(int level, long prev, int size, byte[] header) { onTransfer(level, prev, size, header); }
}
