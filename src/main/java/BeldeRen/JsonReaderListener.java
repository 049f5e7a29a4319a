package BeldeRen;

/** The events of a JsonEventReader. */
public interface JsonReaderListener {
   void onStartDocument();

   /** An element starts: a key name, "" for an array item, or "{" / "[" when an object or array opens. */
   void onKeyName(String name);

   void onStringValue(String value);

   /** An element ends (before it leaves the stack): its name, or "}" / "]". */
   void onEndElement(String name);

   void onError(int code, String description);

   void onIgnorableWhitespace(String text);

   void onJsonText(String text);

   void onEndDocument();
}
