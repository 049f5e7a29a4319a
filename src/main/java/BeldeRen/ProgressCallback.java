package BeldeRen;

/** The events of the schema engine, received by ProgressForwarder. */
public interface ProgressCallback {
   /**
    * completed is an out parameter: the receiver answers by writing into the array.
    */
   void onBlock(int blockIndex, boolean[] completed);
   void onIndex(int index);
   /**
    * onEvent and onNames answer the same way, through completed.
    */
   void onEvent(String e, int warn, int language, String context, boolean[] completed);
   void onNames(String[] names, boolean[] completed);
   void onData(byte[] s, String orient, long bytesLoaded, int totalBytes);
}
