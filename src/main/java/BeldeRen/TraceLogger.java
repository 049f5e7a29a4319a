package BeldeRen;

/** The trace logger behind ForwardingListener3: its settings, read and written by getText("Name[=value]"). */
class TraceLogger extends ComponentBase {
   public TraceLogger(Object events, Object owner) {
      super("TraceLogger", events, owner);
   }

   public void setCaching(boolean value) { set("Caching", value); }

   public String getText(String request) {
      return config(request);
   }

   @Override
   public void onError(int code, String description) {
      ((TraceListener) events).onCode(code, description);
   }
}
