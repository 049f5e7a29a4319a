/*
 * Wraps the shared component base for raw XML writing: each setter stores one named setting
 * through set(), write() hands its Message to setMessage, lookupValue() returns config() for the
 * request, and onError forwards errors to the XmlListener held in events.
 */
package BeldeRen;

/** The raw XML writer (an HTTP-family component) behind ForwardingWriter: its settings and the message it is given. */
class XmlRawWriter extends ComponentBase {
   public XmlRawWriter(Object events, Object owner) {
      super("XmlRawWriter", events, owner);
   }

   public void setIndenting(boolean value) { set("Indenting", value); }
   public void setVersion(String value) { set("Version", value); }
   public void setPrettyLevel(int value) { set("PrettyLevel", value); }
   public void setRootName(String value) { set("RootName", value); }
   public void setDocType(String value) { set("DocType", value); }
   public void setSystemId(String value) { set("SystemId", value); }
   public void setFlags(int value) { set("Flags", value); }
   public void setWidth(int value) { set("Width", value); }
   public void setOffset(long value) { set("Offset", value); }

   /**
    * Has no logic of its own; everything is left to setMessage.
    */
   public void write(Message message) {
      setMessage(message);
   }

   public String lookupValue(String request) {
      return config(request);
   }

   /**
    * The error code and description reach the listener's writeCodeEnd as its version and path
    * arguments.
    */
   @Override
   public void onError(int code, String description) {
      ((XmlListener) events).writeCodeEnd(code, description);
   }
}
