/*
 * Holds the AS2 sender's settings. Each setter stores its value under a fixed property name
 * through ComponentBase.set, and the engine is registered under the name As2SenderEngine with the
 * given events object and owner. Errors go two ways: reported errors are passed to the events
 * object as an As2EventListener, and errors made through error are built as As2Exception.
 */
package BeldeRen;

/** The AS2 sender engine behind EdiAs2Sender: its settings and the certificate or credential message it is given. */
class As2SenderEngine extends ComponentBase {
   public As2SenderEngine(Object events, Object owner) {
      super("As2SenderEngine", events, owner);
   }

   public void setCompress(boolean value) { set("Compress", value); }
   public void setAs2From(String value) { set("As2From", value); }
   public void setAs2To(String value) { set("As2To", value); }
   public void setAttachmentCount(int value) { set("AttachmentCount", value); }
   public void setLogDirectory(String value) { set("LogDirectory", value); }
   public void setEdiType(String value) { set("EdiType", value); }
   public void setMdnTo(String value) { set("MdnTo", value); }
   public void setMdnOptions(String value) { set("MdnOptions", value); }
   public void setReceiptSignerCert(String value) { set("ReceiptSignerCert", value); }
   public void setRecipientCert(String value) { set("RecipientCert", value); }
   public void setSigningCert(String value) { set("SigningCert", value); }
   public void setProxyType(int value) { set("ProxyType", value); }
   public void setUrl(String value) { set("Url", value); }
   public void setEdiData(String value) { set("EdiData", value); }
   public void setKeepAlive(boolean value) { set("KeepAlive", value); }
   public void setUseChunking(boolean value) { set("UseChunking", value); }
   public void setUserAgent(String value) { set("UserAgent", value); }

   /**
    * The events object must implement As2EventListener, or this cast throws ClassCastException at
    * the first reported error.
    */
   @Override
   public void onError(int code, String description) {
      ((As2EventListener) events).onError(code, description);
   }

   /**
    * Overrides the factory so that errors made through it are As2Exception objects carrying the
    * same code and text.
    */
   @Override
   protected EngineCheckedException error(int code, String text) {
      return new As2Exception(code, text);
   }
}
