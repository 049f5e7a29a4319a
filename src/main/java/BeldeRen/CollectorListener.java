package BeldeRen;

/** Receives a RowCollector's update and insert notices (the owner that implements it). */
public interface CollectorListener {
   void onUpdate(int code, int value, boolean[] flags);
   void onInsert(int code, String name, String value, long size, String path, String label, String detail);
}
