package BeldeRen;

/** The events of the sign-in client core, received by ApiClient2. */
public interface ClientCallback {
   void onMessage(byte[] data, String userId, String category, String action, int flags, int sessionId);
   void onResponse(byte[] data, String userId, String category, String action, boolean success);
   void onError(int code, String msg, String context);
}
