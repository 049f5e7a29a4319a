package BeldeRen;

/** The callbacks of an archive engine whose progress ForwardingListener2 forwards. */
public interface TransferListener {
   void onTransfer(byte[] data, String formatInfo, long sentOrReceived, int totalLength);
   void onNames(String[] strings, boolean[] flags);
   void onFileRequest(String FileName, int nLengthOfPass, int nLengthOfID, String szOnBehalfOf, boolean[] p_ResumePartial);
   void onUserRequest(int nUserID, boolean[] abort);
   void onStatus(int messageCode);
}
