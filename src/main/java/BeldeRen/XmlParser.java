/*
 * Wraps the shared component base for XML parsing: each setter stores one named setting through
 * set(), and unescape() resolves references in text, reporting each one to the XmlHandler held in
 * events and sending failures through onError before it throws.
 */
package BeldeRen;

/** The XML parser behind ForwardingListener: its settings, and unescape() of XML text (the five entities and character references). */
class XmlParser extends ComponentBase {
   private static final String[][] ENTITIES = {{"lt", "<"}, {"gt", ">"}, {"amp", "&"}, {"quot", "\""}, {"apos", "'"}};

   public XmlParser(Object events, Object owner) {
      super("XmlParser", events, owner);
   }

   public void setNamespaceAware(boolean value) { set("NamespaceAware", value); }
   public void setBaseUri(String value) { set("BaseUri", value); }

   /** The text with its entity and character references replaced; each is reported to entityReference(name, text, ""). */
   public String unescape(String text) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < text.length(); i++) {
         // end is the next ';' at or after i, so an '&' with no later ';' is copied as plain text,
         // and everything up to that ';' is taken as the reference name.
         int end = text.indexOf(';', i);
         if (text.charAt(i) != '&' || end < 0) {
            sb.append(text.charAt(i));
            continue;
         }
         String ref = text.substring(i + 1, end), value = null;
         try {
            // "#x41" is read as hex and "#65" as decimal; a bad number or an invalid code point
            // throws an IllegalArgumentException, which leaves value null.
            if (ref.startsWith("#")) {
               value = new String(Character.toChars(ref.startsWith("#x") ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1))));
            }
         } catch (IllegalArgumentException e) {
            value = null;
         }
         // Every entry is checked, so a matching name such as "amp" sets "&" whatever the numeric
         // step gave.
         for (String[] entity : ENTITIES) {
            value = entity[0].equals(ref) ? entity[1] : value;
         }
         if (value == null) {
            String message = "Unknown entity or character reference &" + ref + ";";
            onError(201, message);
            throw new ComponentException(201, message);
         }
         ((XmlHandler) events).entityReference(ref, value, "");
         sb.append(value);
         // Setting i to the ';' makes the loop's increment resume after it: in "a&lt;b" i moves
         // from 1 to 4, then reads 'b' at 5.
         i = end;
      }
      return sb.toString();
   }

   @Override
   public void onError(int code, String description) {
      ((XmlHandler) events).errorReported(code, description);
   }
}
