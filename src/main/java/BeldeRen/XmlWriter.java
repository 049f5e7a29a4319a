/*
 * Builds XML text piece by piece, writing UTF-8 bytes to a stream or, when none is set, appending
 * to a buffer that toXml returns. startElement leaves its start tag unfinished so writeAttribute
 * can extend it, and the next element, text or end closes it. A stack of open names supplies end
 * tags, and emptying it flushes the stream.
 */
package BeldeRen;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * Writes XML element by element, to a stream (setOutput) or into memory (toXml). When the root element ends, the stream
 * is flushed, and closed with the option CloseStream=true.
 */
public class XmlWriter {
   private final StringBuilder text = new StringBuilder();
   private final ArrayDeque<String> open = new ArrayDeque<String>();
   private OutputStream out;
   /**
    * tagOpen marks a start tag still lacking its ">"; started keeps the declaration to the first
    * element.
    */
   private boolean declaration = true, closeStream, tagOpen, started;

   /** "IncludeXMLDeclaration=true|false" or "CloseStream=true|false". */
   public void setOption(String option) {
      int eq = option.indexOf('=');
      boolean value = Strings.toBoolean(option.substring(eq + 1).trim(), false);
      // Names match ignoring case and surrounding spaces; any other name is ignored.
      if (option.substring(0, eq).trim().equalsIgnoreCase("IncludeXMLDeclaration")) declaration = value;
      else if (option.substring(0, eq).trim().equalsIgnoreCase("CloseStream")) closeStream = value;
   }

   public void setOutput(OutputStream out) { this.out = out; }

   public void startElement(String name, String ns) {
      if (!started && declaration) write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      started = true;
      // Finishes a pending parent tag, so "<a" becomes "<a>" before "<b" follows.
      closeTag();
      write("<" + name);
      tagOpen = true;
      open.push(name);
   }

   public void writeAttribute(String name, String ns, String value) {
      if (!tagOpen) throw new IllegalStateException(Messages.format("The attribute {0} comes after the start tag.", name));
      // Quotes are escaped on top of escape, so a"b becomes a&quot;b.
      write(" " + name + "=\"" + escape(value).replace("\"", "&quot;") + "\"");
   }

   public void writeElement(String name, String ns, Object value) {
      startElement(name, ns);
      // A null value writes empty text, which still closes the tag, giving "<n></n>" rather than
      // "<n/>".
      writeText(value == null ? "" : value.toString());
      endElement();
   }

   public void writeText(String value) {
      closeTag();
      write(escape(value));
   }

   public void endElement() {
      if (open.isEmpty()) throw new IllegalStateException(Messages.get("No element is open."));
      String name = open.pop();
      // A tag still pending means no content was written, so the self-closing form is used.
      if (tagOpen) write("/>");
      else write("</" + name + ">");
      tagOpen = false;
      // Flushing waits until the root closes.
      if (open.isEmpty() && out != null) {
         try {
            out.flush();
            if (closeStream) out.close();
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }
      }
   }

   /** The XML written so far into memory. */
   public String toXml() { return text.toString(); }

   /** Drops the open elements; closes the stream with CloseStream=true. */
   public void abort() throws IOException {
      // No end tags are written for the dropped elements.
      open.clear();
      tagOpen = false;
      if (out != null && closeStream) out.close();
   }

   private void closeTag() {
      if (tagOpen) write(">");
      tagOpen = false;
   }

   private static String escape(String value) {
      return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
   }

   private void write(String s) {
      if (out == null) {
         text.append(s);
         return;
      }
      try {
         out.write(s.getBytes(StandardCharsets.UTF_8));
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }
}
