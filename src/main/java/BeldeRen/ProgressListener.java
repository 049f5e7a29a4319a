package BeldeRen;

/** Receives ProgressForwarder's events, and the progress (bytes, percent) of ForwardingListener2 and StreamCallbackAdapter. */
public interface ProgressListener extends ProgressCallback {
   /**
    * Adds a plain progress report: bytes so far and a percent.
    */
   void onProgress(long bytes, int percent);
}
