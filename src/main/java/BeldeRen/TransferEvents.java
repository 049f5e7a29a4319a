package BeldeRen;

/** The transfer events of an AS3 transport, received by As3Connection. */
public interface TransferEvents extends Listener {
   void onFileInfo(String name, String dir, boolean reliable, long stamp, String catalogFile);
   void onStatus(int code);
   void onBuffer(String buffer, byte[] data);
   void onError(int code, String message);
   void onErrorCode(int code);
   void onTransfer(int direction, long transferred, int percent, byte[] data);
}
