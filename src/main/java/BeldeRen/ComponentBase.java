package BeldeRen;

import java.util.Map;
import java.util.TreeMap;

/**
 * The base of the component engines behind the facades: the named settings a facade sets, read back and changed by
 * config("Name") / config("Name=value"), the message it is given, and the event hooks a subclass forwards to its
 * facade. While one of the flags initializing/configuring/loading/lenient is raised, the values set are the
 * defaults that reset() restores.
 */
public class ComponentBase {
   public boolean initializing, configuring, loading, lenient;
   protected final String name;
   protected final Object events;
   final Object syncRoot;
   protected String lastRequest = "", lastResponse = "";
   private final Map<String, String> settings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   private final Map<String, String> defaults = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   private Message message;
   private String request = "";

   public ComponentBase(String name, Object events, Object owner) {
      this.name = name;
      this.events = events;
      this.syncRoot = owner == null ? this : owner;
   }

   protected void set(String key, Object value) {
      String text = value instanceof byte[] ? Strings.fromBytes((byte[]) value) : String.valueOf(value);
      settings.put(key, text);
      if (initializing || configuring || loading || lenient) {
         defaults.put(key, text);
      }
   }

   protected String get(String key) {
      return settings.get(key);
   }

   public String config(String request) {
      synchronized (syncRoot) {
         this.request = request;
         return handleProperty(new PropertyRequest(request));
      }
   }

   /** Reads or writes one of the settings; an unknown name is reported to the error event and thrown. */
   protected String handleProperty(PropertyRequest request) throws EngineCheckedException {
      String key = settings.keySet().stream().filter(request::matches).findFirst().orElse(null);
      if (key == null) {
         String text = name + ": unknown setting " + this.request.split("=")[0] + ".";
         onError(101, text);
         throw error(101, text);
      }
      if (request.isGet()) {
         return settings.get(key);
      }
      settings.put(key, request.getValue());
      return "";
   }

   /** The exception this engine throws for an error; an engine whose facade catches another kind makes that one. */
   protected EngineCheckedException error(int code, String text) {
      return new ComponentException(code, text);
   }

   protected void reset() {
      settings.putAll(defaults);
      message = null;
   }

   public void setMessage(Message message) {
      this.message = message;
      set("Message", message);
   }

   public Message getMessage() {
      return message;
   }

   // Event hooks: an engine that has these events forwards them to its facade.
   public void onHeader(String field, String value) {}
   public void onPart(String id, String type, String name, String file) {}
   public void onPartData(String id, String type, String name, byte[] data) {}
   public void onError(int code, String description) {}
   public void onAuthorization(String user, String[] values, String status, boolean[] accept) {}

   // Settings shared by the engines (the AS4 server's among them).
   public void setOutputMode(int value) { set("OutputMode", value); }
   protected void applyEndpoint(String value) { set("Endpoint", value); }
   public void setStrict(boolean value) { set("Strict", value); }
   public void setTimeout(int value) { set("Timeout", value); }
   public void setPrefix(String value) { set("Prefix", value); }
   public void setMode(int value) { set("Mode", value); }
   public void setEnabled(boolean value) { set("Enabled", value); }
   public void setLevel(int value) { set("Level", value); }
   public void setOffset(int value) { set("Offset", value); }
   public void setEncoding(String value) { set("Encoding", value); }
   public void setNamespace(String value) { set("Namespace", value); }
   public void setMessageId(String value) { set("MessageId", value); }
   public void setEncryptionAlgorithm(String value) { set("EncryptionAlgorithm", value); }
   public void setSignatureAlgorithm(String value) { set("SignatureAlgorithm", value); }
   public void setAgreementRef(String value) { set("AgreementRef", value); }
   public void setConversationId(String value) { set("ConversationId", value); }
   public void setSenderId(String value) { set("SenderId", value); }
   public void setSenderRole(String value) { set("SenderRole", value); }
   public void setReceiverId(String value) { set("ReceiverId", value); }
   public void setReceiverRole(String value) { set("ReceiverRole", value); }
   public void setReceiptMode(int value) { set("ReceiptMode", value); }
   public void setService(String value) { set("Service", value); }
   public void setAction(String value) { set("Action", value); }
   public void setServiceType(String value) { set("ServiceType", value); }
}
