package BeldeRen;

/** The request/response client behind ForwardingListener4: its settings, read and written by sendRequest("Name[=value]"). */
class ClientConnection extends ComponentBase {
   public ClientConnection(Object events, Object owner) {
      super("ClientConnection", events, owner);
   }

   public void setLogging(boolean value) { set("Logging", value); }
   public void setRetries(int value) { set("Retries", value); }

   public String sendRequest(String request) {
      return config(request);
   }

   @Override
   public void onError(int code, String description) {
      ((ProtocolHandler) events).onStatus(code, description);
   }
}
