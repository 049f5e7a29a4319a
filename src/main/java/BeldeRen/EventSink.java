/*
 * Callback interface for the parser engine's events, one abstract method per event kind;
 * EventHandler repeats the same parameter lists under handle names.
 */
package BeldeRen;

/** The events of the parser engine, received by ParserFacade. */
public interface EventSink {
   void onLevel(int level);
   void onMessage(int level, String text);
   void onFlags(int priority, int flags, boolean[] keys);
   void onPair(String name, String value);
   void onEntry(int priority, String name, String value);
   void onRange(int level, long low, long high, int flags);
   void onBinary(byte[] data, String tag, String prefix, String suffix, boolean[] flags);
   void onText(String text);
   void onCode(int type);
   void onBlock(int level, long prev, int size, byte[] header);
}
