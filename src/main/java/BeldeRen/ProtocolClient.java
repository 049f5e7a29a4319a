/*
 * Stores port, host and user as named component settings and passes each error on to the events
 * object as ProtocolEvents.
 */
package BeldeRen;

/** The host/port/user client behind ProtocolSettingsForwarder: its settings. */
class ProtocolClient extends ComponentBase {
   public ProtocolClient(Object events, Object owner) {
      super("ProtocolClient", events, owner);
   }

   public void setPort(int value) { set("Port", value); }
   public void setHost(String value) { set("Host", value); }
   public void setUser(String value) { set("User", value); }

   @Override
   public void onError(int code, String description) {
      ((ProtocolEvents) events).onError(code, description);
   }
}
