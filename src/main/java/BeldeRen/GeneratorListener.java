package BeldeRen;

/** Receives the generator component's events from JsonGeneratorAdapter. */
public interface GeneratorListener {
   void fireConnectionStatus(String paramString1, int paramInt, String paramString2);
   void fireDirList(String paramString1, String paramString2, boolean paramBoolean, long paramLong, String paramString3);
   void fireEndTransfer(int paramInt);
   void fireError(int paramInt, String paramString);
   void fireData(String paramString, byte[] paramArrayOfByte);
   void fireLog(int paramInt, String paramString);
   void fireServerAuthentication(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean);
   void fireStatus(String paramString);
   void fireStartTransfer(int paramInt);
   void fireTransfer(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte);
}
