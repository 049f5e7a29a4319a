package BeldeRen;

/** Receives the parser component's events from JsonParserAdapter. */
public interface ParserListener {
   void fireEndTransfer(int paramInt);
   void fireError(int paramInt, String paramString);
   void fireConfirm(int paramInt1, int paramInt2, boolean[] paramArrayOfBoolean);
   void fireHeader(String paramString1, String paramString2);
   void fireLog(int paramInt, String paramString1, String paramString2);
   void fireProgress(int paramInt1, long paramLong1, long paramLong2, int paramInt2);
   void fireServerAuthentication(byte[] paramArrayOfByte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfBoolean);
   void fireStatus(String paramString);
   void fireStartTransfer(int paramInt);
   void fireTransfer(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte);
}
