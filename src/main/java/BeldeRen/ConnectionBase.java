package BeldeRen;

/**
 * The base of the EDIINT (AS2/AS3) connections: the header names of the document, the log settings and the
 * signing/encryption requests, and the send calls that a subclass gives to its transport.
 */
public abstract class ConnectionBase extends ComponentBase {
   protected String fromHeader = "AS2-From", toHeader = "AS2-To", versionHeader = "AS2-Version", identifier = "";

   public ConnectionBase(Object events, Object owner) {
      super("EDIINT", events, owner);
      initializing = true;
      set("LogOptions", "All");
      set("LogDebug", false);
      set("RequireEncrypt", false);
      set("RequireSign", false);
      set("LogDirectory", "");
      set("LogFilename", "");
      initializing = false;
   }

   public void setLogDirectory(String value) { set("LogDirectory", value); }
   public String getLogFilename() { return get("LogFilename"); }
   public void setLogFilename(String value) { set("LogFilename", value); }
   /** The S/MIME kind a signed document has, or "" when signing is not asked for. */
   public String getSignatureType() { return Strings.toBoolean(get("RequireSign"), false) ? "pkcs7-signature" : ""; }
   public String getEncryptionType() { return Strings.toBoolean(get("RequireEncrypt"), false) ? "pkcs7-mime" : ""; }

   public abstract void execute() throws EngineCheckedException;
   abstract void executeInternal() throws EngineCheckedException;
   public abstract void sendMessage(Message message) throws EngineCheckedException;
   public abstract int getTimeout();
   @Override
   public abstract void setTimeout(int timeout);
}
