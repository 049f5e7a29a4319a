/*
 * Turns backslash escapes in a JSON string value back into characters, unless unescape is false.
 */
package BeldeRen;

/** Decodes the escapes of a JSON string value. */
public class ValueDecoder {
   public String decode(String value, boolean unescape) throws Exception {
      // When unescaping is off or there is no backslash, the same string is returned without any
      // copying.
      if (!unescape || value.indexOf('\\') < 0) {
         return value;
      }
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++) {
         char c = value.charAt(i);
         if (c != '\\') {
            sb.append(c);
            continue;
         }
         // The character after the backslash chooses the escape, and i moves past it.
         char e = value.charAt(++i);
         switch (e) {
            case 'n': sb.append('\n'); break;
            case 'r': sb.append('\r'); break;
            case 't': sb.append('\t'); break;
            case 'b': sb.append('\b'); break;
            case 'f': sb.append('\f'); break;
            case 'u': sb.append((char) Integer.parseInt(value.substring(i + 1, i + 5), 16)); i += 4; break;
            // Any other escaped character stands for itself, so \" gives ", \\ gives \ and \/
            // gives /.
            default: sb.append(e);
         }
      }
      return sb.toString();
   }
}
