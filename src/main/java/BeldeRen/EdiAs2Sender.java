/*
 * Wraps an AS2 sending engine. The constructor creates the engine with this object as its event
 * sink and loads a set of default settings. The public setters and getProperty pass their calls
 * straight to the engine. Each engine event is relayed to an optional listener. Engine failures
 * from the public calls reach callers as unchecked EngineException rather than As2Exception.
 */
package BeldeRen;

public class EdiAs2Sender implements As2EventListener {
   /**
    * Created in the three-argument constructor, which the other two constructors reach by
    * chaining; every other method calls into it.
    */
   private As2SenderEngine as2Component = null;
   /**
    * Optional; when it is null, every event callback below does nothing.
    */
   private As2Listener listener = null;

   public EdiAs2Sender() {
      this(null);
   }

   public EdiAs2Sender(As2Listener listener) {
      this(listener, null);
   }

   /**
    * When owner is null, this wrapper is passed as the engine's second argument in its place.
    */
   public EdiAs2Sender(As2Listener listener, Object owner) {
      this.listener = listener;

      try {
         // Passing this makes the engine report its events through the on-methods below.
         this.as2Component = new As2SenderEngine(this, owner == null ? this : owner);
         // initializing stays true only while the defaults below are applied, and it is cleared
         // after the try block whether or not a setter failed.
         this.as2Component.initializing = true;
         this.as2Component.setCompress(false);
         this.as2Component.setAs2From("");
         this.as2Component.setAs2To("");
         this.as2Component.setMessageId("");
         this.as2Component.setAttachmentCount(0);
         this.as2Component.setEncryptionAlgorithm("3DES");
         this.as2Component.setLogDirectory("");
         this.as2Component.setEdiType("");
         this.as2Component.setMdnTo("");
         this.as2Component.setMdnOptions("signed-receipt-protocol=optional, pkcs7-signature; signed-receipt-micalg=optional, sha-256");
         this.as2Component.setReceiptSignerCert("");
         this.as2Component.setRecipientCert("");
         this.as2Component.setSigningCert("");
         this.as2Component.setSignatureAlgorithm("sha-256");
         this.as2Component.setProxyType(0);
         this.as2Component.setUrl("");
         this.as2Component.setTimeout(60);
         this.as2Component.setEdiData("");
         this.as2Component.setKeepAlive(false);
         this.as2Component.setUseChunking(false);
         this.as2Component.setUserAgent("IPWorks EDI AS2Sender Component - www.nsoftware.com");
      } catch (As2Exception ex) {
      }

      this.as2Component.initializing = false;
   }

   public void setSignedReceiptProtocol(String value) {
      try {
         // The value is wrapped in a single-argument Message and handed to setMessage; any
         // As2Exception comes back as EngineException.
         this.as2Component.setMessage(new Message(value));
      } catch (As2Exception ex) {
         throw new EngineException(ex);
      }
   }

   public void sendMessage(int type, String first, String second, String third) {
      try {
         // Builds a Message from the type and three strings and passes it to setMessage, the same
         // engine call that setSignedReceiptProtocol uses.
         this.as2Component.setMessage(new Message(type, first, second, third));
      } catch (As2Exception ex) {
         throw new EngineException(ex);
      }
   }

   public String getProperty(String name) {
      try {
         // Returns whatever the engine's config call gives for this name.
         return this.as2Component.config(name);
      } catch (As2Exception ex) {
         throw new EngineException(ex);
      }
   }

   /**
    * Each callback below forwards its arguments unchanged when a listener is set and otherwise
    * drops the event.
    */
   @Override
   public void onConnected(int code, String description) {
      if (this.listener != null) {
         this.listener.onConnected(code, description);
      }

   }

   @Override
   public void onDisconnected(int code, String description) {
      if (this.listener != null) {
         this.listener.onDisconnected(code, description);
      }

   }

   @Override
   public void onEndTransfer(int direction) {
      if (this.listener != null) {
         this.listener.onEndTransfer(direction);
      }

   }

   @Override
   public void onError(int code, String description) {
      if (this.listener != null) {
         this.listener.onError(code, description);
      }

   }

   @Override
   public void onHeader(String field, String value) {
      if (this.listener != null) {
         this.listener.onHeader(field, value);
      }

   }

   @Override
   public void onLog(String type, byte[] data) {
      if (this.listener != null) {
         this.listener.onLog(type, data);
      }

   }

   @Override
   public void onRecipientInfo(String first, String second, String third, byte[] data) {
      if (this.listener != null) {
         this.listener.onRecipientInfo(first, second, third, data);
      }

   }

   /**
    * accept is passed by reference, so a value the listener stores in it is visible to the engine
    * after this returns.
    */
   @Override
   public void onServerCertificate(byte[] encoded, String subject, String issuer, String status, boolean[] accept) {
      if (this.listener != null) {
         this.listener.onServerCertificate(encoded, subject, issuer, status, accept);
      }

   }

   @Override
   public void onStatusMessage(String message) {
      if (this.listener != null) {
         this.listener.onStatusMessage(message);
      }

   }

   @Override
   public void onStartTransfer(int direction) {
      if (this.listener != null) {
         this.listener.onStartTransfer(direction);
      }

   }

   @Override
   public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
      if (this.listener != null) {
         this.listener.onTransfer(direction, bytesTransferred, percentDone, data);
      }

   }
}
