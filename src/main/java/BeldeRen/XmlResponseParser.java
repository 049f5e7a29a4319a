/*
 * Holds the mapping settings for a reply, then parse() does the work: it checks the content type,
 * parses with DOCTYPEs refused, selects the repeat elements below the document element and builds
 * one or more rows from each in the context's output object, first from leaf elements when asked,
 * then from mapped and array paths. Each finished row is stored in rows and passed on through
 * handler.handleRow, or context.commit() when no handler is set; handler.onRows gets the
 * accumulated list at the end. rows is never cleared here, so repeated parse calls on one instance
 * keep adding to it.
 */
package BeldeRen;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Turns an XML reply into rows: one per repeat element (or per sub-repeat element inside it, with the outer values
 * repeated; one without them gives its own row unless setParentRows(false)). Each mapped path gives a column: paths
 * below the repeat element are read from it, other paths (headers) from the document. Array paths join all their
 * values; aggregate paths give the inner XML.
 */
public class XmlResponseParser {
   private final CommandContext context;
   private final ArrayList<ApiClient> rows = new ArrayList<>();
   private ItemHandler handler;
   private Hashtable<String, String> arrayPaths = new Hashtable<>();
   /**
    * Only its keys are used: fill looks up the untrimmed mapped path, so keys must be written
    * exactly as in the path tables.
    */
   private Hashtable<String, String> aggregatePaths = new Hashtable<>();
   private boolean multipleRows = true;
   private boolean includeHeaders = true;
   private String subRepeatElement = "";
   private boolean parentRows = true;
   private String contentType = "";
   private boolean parseAll;
   private HttpTrace source;

   public XmlResponseParser(CommandContext context) {
      this.context = context;
   }

   public void setContentType(String contentType) {
      this.contentType = Strings.coalesce(contentType, "");
   }

   public void setHandler(ItemHandler handler) {
      this.handler = handler;
   }

   public void setArrayPaths(Hashtable<String, String> arrayPaths) {
      this.arrayPaths = arrayPaths;
   }

   public void setAggregatePaths(Hashtable<String, String> aggregatePaths) {
      this.aggregatePaths = aggregatePaths;
   }

   public void setMultipleRows(boolean multipleRows) {
      this.multipleRows = multipleRows;
   }

   public void setIncludeHeaders(boolean includeHeaders) {
      this.includeHeaders = includeHeaders;
   }

   public void setSubRepeatElement(String subRepeatElement) {
      this.subRepeatElement = Strings.coalesce(subRepeatElement, "");
   }

   /** Whether a repeat element without sub-repeat elements gives a row of its own values (the default). */
   public void setParentRows(boolean parentRows) {
      this.parentRows = parentRows;
   }

   /** The exchange the XML came from, named in parse errors. */
   public void setSource(HttpTrace source) { setResponseInfo(source); }

   public void setResponseInfo(HttpTrace source) {
      this.source = source;
   }

   /** With parseAll, every leaf element of a row is a column too, named by its path below the row ('/' as '_'). */
   public void setParseAll(boolean parseAll) {
      this.parseAll = parseAll;
   }

   public ArrayList<ApiClient> getRows() {
      return rows;
   }

   public void parse(String xml, Hashtable<String, String> paths, String repeatElement, boolean unused) throws CommandException {
      // Blank input adds no rows and does not call handler.onRows.
      if (Strings.isBlank(xml)) {
         return;
      }
      // An empty content type skips the check; any type containing "xml", such as
      // "application/xml; charset=utf-8", passes, while "application/json" is rejected.
      if (!contentType.isEmpty() && !contentType.contains("xml")) {
         throw ExceptionFactory.create(ErrorCode.DATA_SOURCE, 327685, "Invalid XML markup. Expected xml, but instead found [{0}].", contentType);
      }
      Document doc;
      try {
         DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
         // Refusing DOCTYPEs keeps entity declarations out of the reply; a parser without this
         // feature makes setFeature throw, which the catch reports as a parse error.
         f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e, new ApiException(ErrorCode.DATA_SOURCE, 0, "Cannot parse the XML reply" + (source == null ? "" : " of " + source.method + " " + source.url) + ": " + Strings.getMessage(e)));
      }
      String repeat = trim(repeatElement);
      // A sub-repeat path may repeat the repeat path: repeat "Invoices/Invoice" with
      // "/Invoices/Invoice/LineItems/LineItem" gives "LineItems/LineItem"; a relative one is kept
      // as is.
      String sub = trim(subRepeatElement).startsWith(repeat + "/") ? trim(subRepeatElement).substring(repeat.length() + 1) : trim(subRepeatElement);
      // With a null prefix the repeat path must begin with the root's name, e.g.
      // "Response/Invoices/Invoice"; a different root yields no rows.
      for (Element item : select(doc.getDocumentElement(), null, repeat)) {
         List<Element> subs = sub.isEmpty() ? List.of() : select(item, "", sub);
         // Three sub elements give three rows; none gives one row with subItem null when
         // parentRows is set, and no row otherwise.
         for (int i = 0; i < Math.max(parentRows ? 1 : 0, subs.size()); i++) {
            Element subItem = subs.isEmpty() ? null : subs.get(i);
            ApiClient row = context.getOutput();
            // fill runs after leaves, so a mapped column is set after any leaf column of the same
            // name; with no path table every leaf becomes a column and fill gets an empty table.
            if (parseAll || paths == null) {
               leaves(row, subItem != null ? subItem : item, "");
            }
            fill(row, paths == null ? new Hashtable<>() : paths, doc, item, subItem, repeat, sub, false);
            fill(row, arrayPaths, doc, item, subItem, repeat, sub, true);
            // rows stores what row.copy() returns, taken after both fill passes.
            rows.add(row.copy());
            if (handler != null) {
               handler.handleRow(context);
            } else {
               context.commit();
            }
            // With multipleRows off the first row ends the parse, and onRows still gets the list.
            if (!multipleRows) {
               if (handler != null) {
                  handler.onRows(rows);
               }
               return;
            }
         }
      }
      // Called even when no repeat element matched.
      if (handler != null) {
         handler.onRows(rows);
      }
   }

   private void fill(ApiClient row, Map<String, String> paths, Document doc, Element item, Element subItem, String repeat, String sub, boolean array) throws CommandException {
      for (Map.Entry<String, String> e : paths.entrySet()) {
         String path = trim(e.getKey());
         List<Element> nodes;
         // Example: repeat "Invoices/Invoice", sub "LineItems/LineItem" and path
         // "Invoices/Invoice/LineItems/LineItem/Description" drop 16 + 18 + 2 = 36 characters,
         // reading "Description" from the sub element.
         if (subItem != null && path.startsWith(repeat + "/" + sub + "/")) {
            nodes = select(subItem, "", path.substring(repeat.length() + sub.length() + 2));
         } else if (path.startsWith(repeat + "/")) {
            nodes = select(item, "", path.substring(repeat.length() + 1));
         } else if (includeHeaders) {
            // Header paths start at the root, so they must name the document element first.
            nodes = select(doc.getDocumentElement(), null, path);
         } else {
            continue;
         }
         boolean aggregate = aggregatePaths.containsKey(e.getKey());
         StringBuilder value = new StringBuilder();
         for (Element node : nodes) {
            // A plain path keeps its first match; an array path joins all of them, so two Email
            // elements "a" and "b" give "a,b".
            value.append(value.length() > 0 ? "," : "").append(aggregate ? innerXml(node) : node.getTextContent());
            if (!array) {
               break;
            }
         }
         // No match gives null, while a matched empty element gives "".
         row.set(e.getValue(), nodes.isEmpty() ? null : value.toString());
      }
   }

   /** Leaf values by path; the second and later siblings of one name take their index (cells_cell_1_value). */
   private static void leaves(ApiClient row, Element e, String prefix) {
      boolean leaf = true;
      Map<String, Integer> seen = new java.util.HashMap<>();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element) {
            leaf = false;
            // k counts earlier siblings of the same name, so
            // <Cell><Value>1</Value></Cell><Cell><Value>2</Value></Cell> under Cells gives
            // Cells_Cell_Value and Cells_Cell_1_Value.
            int k = seen.merge(n.getNodeName(), 1, Integer::sum) - 1;
            leaves(row, (Element) n, prefix + n.getNodeName() + (k > 0 ? "_" + k : "") + "_");
         }
      }
      // The row element itself never becomes a column: with an empty prefix, a row without
      // children sets nothing.
      if (leaf && !prefix.isEmpty()) {
         row.set(prefix.substring(0, prefix.length() - 1), e.getTextContent());
      }
   }

   /** The elements at a slash path; from the document element (prefix null: the path names it first) or below an element. */
   private static List<Element> select(Element start, String prefix, String path) {
      String[] parts = path.split("/");
      List<Element> current = new ArrayList<>();
      int i = 0;
      if (prefix == null) {
         if (!parts[0].equals(start.getNodeName())) {
            return current;
         }
         i = 1;
      }
      current.add(start);
      // Each segment collects all matching children of every current element, so one path can fan
      // out; an empty segment stops the walk, returning the elements reached so far.
      for (; i < parts.length && !parts[i].isEmpty(); i++) {
         List<Element> next = new ArrayList<>();
         for (Element parent : current) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
               if (n instanceof Element && n.getNodeName().equals(parts[i])) {
                  next.add((Element) n);
               }
            }
         }
         current = next;
      }
      return current;
   }

   private static String innerXml(Element node) throws CommandException {
      StringWriter out = new StringWriter();
      try {
         javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
         t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Each child is serialized in turn, text escaped and without a declaration, so the
            // result is the element's content without its own tags.
            t.transform(new DOMSource(n), new StreamResult(out));
         }
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }
      return out.toString();
   }

   private static String trim(String path) {
      path = Strings.coalesce(path, "");
      // One leading and one trailing slash are dropped and null becomes "", so
      // "/Invoices/Invoice/" and "Invoices/Invoice" compare equal.
      path = path.startsWith("/") ? path.substring(1) : path;
      return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
   }
}
