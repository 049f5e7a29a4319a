package BeldeRen;

/** The events of the archive tree engine, received by DocumentWrapper. */
public interface EngineCallbacks {
   void onMarked(int start, boolean[] selected);
   void onIndex(int pos);
   void onTokenized(String text, int index, int offset, String token, boolean[] ss);
   void onWords(String[] words, boolean[] mask);
   void onBlock(byte[] block, String charset, long index, int adjust);
}
