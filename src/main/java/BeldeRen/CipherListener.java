package BeldeRen;

/** Hears a cipher engine's messages and progress. */
public interface CipherListener {
   void onMessage(int code, String message);

   void onProgress(long bytesDone, int percent);
}
