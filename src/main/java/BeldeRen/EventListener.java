/*
 * Callback interface for a component's progress reports that extends LogSink; it has no default
 * methods, so an implementer supplies each of its eleven callbacks on top of LogSink's.
 */
package BeldeRen;

/** The events a component reports while it works. */
public interface EventListener extends LogSink {
   void onDebug(String message);

   void onWarn(String message);

   void onEvent(String name, String value, String detail, boolean last);

   void onTrace(String message);

   void onArgs(String name, String[] args);

   void onInfo(String message);

   void onFinish(String message);

   void onStart(String message);

   void onPair(String name, String value);

   void onRecord(String name, String value, String detail, boolean last);

   void onMessage(String name, String text);
}
