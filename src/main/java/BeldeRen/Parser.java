package BeldeRen;

/** The parser engine behind ParserFacade (and, as ParserComponent, JsonParserAdapter): its settings and the message it is given. */
class Parser extends ComponentBase {
   public Parser(Object events, Object owner) {
      super("Parser", events, owner);
   }

   /**
    * Each setter stores its value under the setting name given here, as ComponentBase's set takes
    * it.
    */
   public void setVerbose(boolean value) { set("Verbose", value); }
   public void setBasePath(String value) { set("BasePath", value); }
   public void setStartLine(int value) { set("StartLine", value); }
   public void setTraceEnabled(boolean value) { set("TraceEnabled", value); }

   /**
    * Processing only hands the message over through setMessage.
    */
   public void process(Message message) {
      setMessage(message);
   }

   public String getValue(String request) {
      return config(request);
   }

   /**
    * Errors are passed to the events object as messages; events must be an EventSink or the cast
    * throws ClassCastException.
    */
   @Override
   public void onError(int code, String description) {
      ((EventSink) events).onMessage(code, description);
   }
}
