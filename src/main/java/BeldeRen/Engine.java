/*
 * Stores named settings through set() and reads or writes them through resolve, which hands the
 * request to config. Reported errors are forwarded to the events object as an EngineCallback
 * event.
 */
package BeldeRen;

/** The resolving engine behind EventForwarder: its settings, read and written by resolve("Name[=value]"). */
class Engine extends ComponentBase {
   public Engine(Object events, Object owner) {
      super("Engine", events, owner);
   }

   public void setConnectorParam(String value) { set("ConnectorParam", value); }
   public void setTracer(String value) { set("Tracer", value); }
   public void setAgent(String value) { set("Agent", value); }

   public void setMessage(String value) {
      set("Message", value);
   }

   public String resolve(String request) throws EngineFault {
      return config(request);
   }

   @Override
   public void onError(int code, String description) {
      ((EngineCallback) events).onEvent(code, description, null);
   }

   /**
    * Errors raised by the base class are built as EngineFault, the type resolve declares.
    */
   @Override
   protected EngineCheckedException error(int code, String text) {
      return new EngineFault(code, text);
   }
}
