/*
 * Callbacks for each kind of trace-logger event. They take only strings and ints, so a listener
 * depends on no other types of the program.
 */
package BeldeRen;

/** The events of the trace logger, received by ForwardingListener3. */
public interface TraceListener {
   void onBegin(String s1, String s2, int n1, String s3);
   void onStep(String s1, String s2, int n1, String s3);
   void onKey(String s1, String s2, String s3);
   void onCode(int code, String description);
   void onEnd();
   void onPair(String s1, String s2);
   void onField(String s1, String s2, String s3, String s4);
   void onValue(String s1, String s2, String s3);
   void onItem(String s1, String s2, String s3);
   void onName(String s1);
   void onAttribute(String s1, String s2, String s3, String s4);
   void onRecord(int n1, String s2, int n3, String s1, String s4, String s5, String s6, int n2);
}
