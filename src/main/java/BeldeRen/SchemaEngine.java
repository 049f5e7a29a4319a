package BeldeRen;

/** The schema engine behind ProgressForwarder: its settings, read and written by translate("Name[=value]"). */
class SchemaEngine extends ComponentBase {
   public SchemaEngine(Object events, Object owner) {
      super("SchemaEngine", events, owner);
   }

   public void setPath(String value) { set("Path", value); }

   public String translate(String request) {
      return config(request);
   }

   @Override
   public void onError(int code, String description) {
      ((ProgressCallback) events).onEvent(description, code, 0, name, new boolean[1]);
   }
}
