/*
 * Callback interface whose methods match EventSink's one for one in name suffix and parameters;
 * none has a default body, so an implementer must handle every event kind.
 */
package BeldeRen;

/** Receives the parser's events from ParserFacade. */
public interface EventHandler {
   void handleLevel(int level);
   void handleMessage(int level, String text);
   void handleFlags(int priority, int flags, boolean[] keys);
   void handlePair(String name, String value);
   void handleEntry(int priority, String name, String value);
   void handleRange(int level, long low, long high, int flags);
   void handleBinary(byte[] data, String tag, String prefix, String suffix, boolean[] flags);
   void handleText(String text);
   void handleCode(int type);
   void handleBlock(int level, long prev, int size, byte[] header);
}
