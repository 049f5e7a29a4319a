/*
 * Keeps the translator's settings as named values through the base class's set, hands a schema
 * message to setMessage, and answers "Name" or "Name=value" requests through config. Errors that
 * the base class reports are passed on to the events object, which the constructor receives
 * untyped.
 */
package BeldeRen;

/** The translator behind DelegatingHandler: its settings and the schema message it is given, read and written by translate("Name[=value]"). */
class Translator extends ComponentBase {
   public Translator(Object events, Object owner) {
      super("Translator", events, owner);
   }

   /**
    * Each setter stores its value under the fixed setting name shown, so translate("InputFormat")
    * can read back what setInputFormat stored.
    */
   public void setInputFormat(int value) { set("InputFormat", value); }
   public void setInputData(String value) { set("InputData", value); }
   public void setOutputFormat(int value) { set("OutputFormat", value); }
   public void setLineFormat(int value) { set("LineFormat", value); }
   public void setTrim(boolean value) { set("Trim", value); }
   public void setSchemaFormat(int value) { set("SchemaFormat", value); }
   public void setEncodingMode(int value) { set("EncodingMode", value); }
   public void setValidationMode(int value) { set("ValidationMode", value); }
   public void setOutputFile(String value) { set("OutputFile", value); }
   public void setInputFile(String value) { set("InputFile", value); }
   public void setFormatVersion(int value) { set("FormatVersion", value); }

   /**
    * The schema is stored through setMessage, not under a named setting.
    */
   public void addSchema(Message schema) {
      setMessage(schema);
   }

   public String translate(String request) {
      return config(request);
   }

   /**
    * The events object from the constructor must implement TranslatorEvents, or this cast throws
    * ClassCastException the first time an error is reported.
    */
   @Override
   public void onError(int code, String description) {
      ((TranslatorEvents) events).onError(code, description);
   }
}
