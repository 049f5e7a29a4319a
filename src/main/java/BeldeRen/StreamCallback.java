package BeldeRen;

/** The callbacks of an archive engine whose progress StreamCallbackAdapter forwards. */
public interface StreamCallback {
   void onDataReceived(byte[] eProp, String seperator, long size, int all);
   void onNames(String[] attributeNames, boolean[] escapeFlags);
   void onEntry(String value, int column, int length, String rejected, boolean[] escapeFlags);
   void onFlags(int size, boolean[] json);
   void onCount(int xml);
}
