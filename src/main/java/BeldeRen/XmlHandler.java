/*
 * Callbacks for the XML parser's events; in the shown code XmlParser calls entityReference for
 * each reference unescape() resolves, and errorReported from its onError.
 */
package BeldeRen;

/** The events of the XML parser, received by ForwardingListener. */
public interface XmlHandler {
   void elementOpened(String first, String second, int number, String third);
   void processingInstruction(String first, String second, String third);
   void startDocument();
   void elementClosed(String first, String second, int number, String third);
   /**
    * Gets the code and message XmlParser.onError passes, before unescape throws.
    */
   void errorReported(int code, String message);
   void attributeSeen(String name, String value);
   void entityDeclared(String first, String second, String third, String fourth);
   /**
    * unescape passes the reference name, its replacement text and an empty third argument.
    */
   void entityReference(String first, String second, String third);
   void notationDeclared(String first, String second, String third);
   void textSeen(String text);
   void elementDeclared(String first, String second, String third, String fourth);
   void locatedEvent(int kind, String first, int number, String second, String third, String fourth, String fifth, int number2);
}
