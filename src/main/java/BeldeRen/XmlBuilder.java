/*
 * Keeps one DOM Document that grows as values are set: every setter resolves its path through
 * element(), which walks down from the document node reusing or creating elements, then sets text
 * on the element it reaches or appends parsed nodes to it. toString() serializes the whole tree
 * without an XML declaration, indented only after setIndent(true) or setFormatted(true).
 */
package BeldeRen;

import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds an XML request body from slash paths ("/Invoices/Invoice/LineItems/LineItem[1]/Description"): elements on a
 * path are found or made (an index [n] picks the n-th of that name, from 0), and a value set twice is overwritten.
 */
public class XmlBuilder {
   private final Document doc;
   private boolean indent;

   public XmlBuilder() {
      try {
         doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }

   public void setIndent(boolean indent) {
      this.indent = indent;
   }

   public void setFormatted(boolean formatted) {
      setIndent(formatted);
   }

   public void setValue(String path, String value) throws CommandException {
      // setTextContent removes all existing children first, so this also drops any fragment
      // addAggregate put at the same path.
      element(path).setTextContent(value);
   }

   public void set(String path, String value) throws CommandException { setValue(path, value); }

   /**
    * Same as setValue: a second add at one path overwrites rather than making a sibling; an index
    * such as [1] is needed for a second element.
    */
   public void add(String path, String value) throws CommandException {
      setValue(path, value);
   }

   /** Puts an XML fragment at the path. */
   public void addAggregate(String path, String xml, boolean unused) throws CommandException {
      Element target = element(path);
      try {
         Document frag = DocumentBuilderFactory.newInstance().newDocumentBuilder()
               .parse(new org.xml.sax.InputSource(new java.io.StringReader("<r>" + Strings.coalesce(xml, "") + "</r>")));
         for (Node n = frag.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            // importNode copies each node into this document, which is needed before it can be
            // appended here; nodes go after existing children, so repeated calls accumulate.
            target.appendChild(doc.importNode(n, true));
         }
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }
   }

   private Element element(String path) throws CommandException {
      Node parent = doc;
      for (String part : path.split("/")) {
         if (part.isEmpty()) {
            continue;
         }
         int index = 0;
         String name = part;
         if (part.endsWith("]") && part.indexOf('[') > 0) {
            name = part.substring(0, part.indexOf('['));
            index = Strings.toInt(part.substring(part.indexOf('[') + 1, part.length() - 1), 0);
         }
         Element found = null;
         int seen = 0;
         for (Node n = parent.getFirstChild(); n != null && found == null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name) && seen++ == index) {
               found = (Element) n;
            }
         }
         // A DOM document holds one root, so a first segment naming a root other than the one
         // already made cannot be created.
         if (parent == doc && found == null && doc.getDocumentElement() != null) {
            throw ExceptionFactory.create(new ApiException("The path " + path + " does not start at the document element."));
         }
         // Missing earlier siblings are padded: for LineItem[2] with one LineItem present, seen is
         // 1, so two empty LineItem elements are appended and the second one is returned.
         for (; found == null && seen <= index; seen++) {
            Element e = doc.createElement(name);
            parent.appendChild(e);
            found = seen == index ? e : null;
         }
         parent = found;
      }
      return (Element) parent;
   }

   @Override
   public String toString() {
      if (doc.getDocumentElement() == null) {
         return "";
      }
      try {
         StringWriter out = new StringWriter();
         Transformer t = TransformerFactory.newInstance().newTransformer();
         t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
         t.transform(new DOMSource(doc), new StreamResult(out));
         return out.toString();
      } catch (Exception e) {
         throw new IllegalStateException(e);
      }
   }
}
