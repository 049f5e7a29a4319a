/*
 * Walks JSON text by recursive descent. It keeps a stack of element names with an index for each
 * frame, and it tells the listener about each name, value and element end in document order. parse
 * must follow setInput; it resets the stack and the position, so one reader can parse many inputs.
 * During events the listener can query depth, nameAt, indexAt and tokenType to learn where it is.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reads JSON text and fires JsonReaderListener events. The document's root element is named "json"; objects and
 * arrays are elements "{" and "[" on the stack; a scalar array item is an element named "". Token types: 0 object,
 * 1 array, 2 string, 3 number, 4 boolean, 5 null.
 */
public class JsonEventReader implements TokenList {
   private final JsonReaderListener listener;
   private final ArrayList<String> names = new ArrayList<>();
   private final ArrayList<Integer> indexes = new ArrayList<>();
   private final Hashtable<String, String> settings = new Hashtable<>();
   private String input = "";
   private int pos;
   private int type;
   private boolean strict;

   public JsonEventReader(JsonReaderListener listener) {
      this.listener = listener;
   }

   public void setStrict(boolean strict) {
      this.strict = strict;
   }

   /** Sets "Name=Value", or returns the value of "Name". */
   public String config(String setting) {
      // Only the first '=' splits, so a value may hold '='. Reading an unknown name gives null,
      // and a set returns an empty string.
      int eq = setting.indexOf('=');
      if (eq < 0) {
         return settings.get(setting);
      }
      settings.put(setting.substring(0, eq), setting.substring(eq + 1));
      return "";
   }

   public void setInput(String input) {
      // A null input becomes empty text, which parse rejects as having no content.
      this.input = input == null ? "" : input;
   }

   public int tokenType() {
      return type;
   }

   public int depth() {
      return names.size();
   }

   public String nameAt(int index) {
      return names.get(index);
   }

   public int indexAt(int index) {
      return indexes.get(index);
   }

   @Override
   public String get(int index) {
      return nameAt(index);
   }

   public void parse() throws Exception {
      pos = 0;
      names.clear();
      indexes.clear();
      listener.onStartDocument();
      skip();
      if (pos >= input.length()) {
         throw new Exception("Invalid JSON: no content.");
      }
      element("json", 0);
      skip();
      // Without strict mode, any text after the root value is ignored.
      if (strict && pos < input.length()) {
         throw new Exception("Invalid JSON: unexpected text at position " + pos + ".");
      }
      listener.onEndDocument();
   }

   private void element(String name, int index) throws Exception {
      push(name, index);
      listener.onKeyName(name);
      value();
      listener.onEndElement(name);
      pop();
   }

   private void value() throws Exception {
      char c = peek();
      if (c == '{' || c == '[') {
         boolean object = c == '{';
         pos++;
         // The container frame takes the index of the element holding it. For a container directly
         // inside an array, that index is the entry's position, set just before the call.
         push(String.valueOf(c), indexes.get(indexes.size() - 1));
         listener.onKeyName(String.valueOf(c));
         skip();
         int count = 0;
         while (peek() != (object ? '}' : ']')) {
            if (count > 0) {
               expect(',');
               skip();
            }
            if (object) {
               // A key must be a quoted string, so a trailing comma before '}' fails here because
               // string expects a quote.
               String key = new ValueDecoder().decode(string(), true);
               skip();
               expect(':');
               skip();
               element(key, count);
            } else if (peek() == '{' || peek() == '[') {
               // A container inside an array gets no element of its own. The entry index is
               // therefore written onto the array's frame and inherited by the nested container.
               indexes.set(indexes.size() - 1, count);
               value();
            } else {
               element("", count);
            }
            skip();
            count++;
         }
         pos++;
         // The type is set before the end event, so a listener reading tokenType sees the
         // container's kind rather than that of its last child.
         type = object ? 0 : 1;
         listener.onEndElement(object ? "}" : "]");
         pop();
         type = object ? 0 : 1;
      } else if (c == '"') {
         String s = string();
         type = 2;
         listener.onStringValue(s);
      } else {
         int start = pos;
         // A bare literal ends at a comma, a closing bracket or whitespace. In [12,true], for
         // example, the first scan stops at the comma and yields 12.
         while (pos < input.length() && ",}] \t\r\n".indexOf(input.charAt(pos)) < 0) {
            pos++;
         }
         String literal = input.substring(start, pos);
         if (literal.equals("null")) {
            type = 5;
         } else if (literal.equals("true") || literal.equals("false")) {
            type = 4;
         } else if (literal.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
            type = 3;
         } else {
            throw new Exception("Invalid JSON: unexpected value [" + literal + "] at position " + start + ".");
         }
         listener.onStringValue(literal);
      }
   }

   /** The raw text of a string (escapes kept); the position moves past its closing quote. */
   private String string() throws Exception {
      expect('"');
      int start = pos;
      while (peek() != '"') {
         // A backslash skips the next character too, so in a\"b the escaped quote does not end the
         // string. An unterminated string runs to the end of the text, where peek throws.
         pos += input.charAt(pos) == '\\' ? 2 : 1;
      }
      return input.substring(start, pos++);
   }

   private char peek() throws Exception {
      if (pos >= input.length()) {
         throw new Exception("Unbalanced element tag: the JSON text ends inside an element.");
      }
      return input.charAt(pos);
   }

   private void expect(char c) throws Exception {
      if (peek() != c) {
         throw new Exception("Invalid JSON: expected '" + c + "' at position " + pos + ".");
      }
      pos++;
   }

   private void skip() {
      while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
         pos++;
      }
   }

   private void push(String name, int index) {
      names.add(name);
      indexes.add(index);
   }

   private void pop() {
      names.remove(names.size() - 1);
      indexes.remove(indexes.size() - 1);
   }
}
