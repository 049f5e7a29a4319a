package BeldeRen;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarFile;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A table's schema script (.rsd, the form ProfitAndLossSchema writes): api:info with its attr/input columns, the
 * api:set values of the table, and the op each api:script method calls. Scripts are read from the Location folder
 * (Location/SCHEMA/Table.rsd) first, then from the program's resources (schemas/SCHEMA/Table.rsd).
 */
public class SchemaScript {
   /**
    * Case-insensitive, so api:info keys and the table attributes merged in later meet whatever
    * their case.
    */
   final Map<String, String> info = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   final List<Map<String, String>> columns = new ArrayList<>();
   final List<Map<String, String>> inputs = new ArrayList<>();
   /** A procedure's result columns. */
   final List<Map<String, String>> outputs = new ArrayList<>();
   /**
    * Kept in document order; a repeated attr replaces the value but keeps its first position.
    */
   final Map<String, String> sets = new LinkedHashMap<>();
   final Map<String, String> ops = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
   /** The columns an api:call sets from the op's row ("[ColumnValue1 | def()]" takes ColumnValue1). */
   final Map<String, String> outs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

   /** The script of a table (name without case), or null when the schema has none. */
   public static SchemaScript read(String location, String schema, String table) throws CommandException {
      // The table is matched without case, and the first match is read and returned.
      for (Map.Entry<String, Object> e : list(location, schema).entrySet()) {
         if (e.getKey().equalsIgnoreCase(table)) {
            try (InputStream in = e.getValue() instanceof File ? Files.newInputStream(((File) e.getValue()).toPath()) : ((URL) e.getValue()).openStream()) {
               DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
               // Any DOCTYPE makes the parse fail, so no DTD or external entity is read.
               f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
               SchemaScript s = new SchemaScript();
               // The walk starts outside any script method, so top-level api:set elements go to
               // sets.
               s.walk(f.newDocumentBuilder().parse(in).getDocumentElement(), null);
               // putIfAbsent lets the script's own api:info values win over the table definitions.
               XeroTableDefinitions.getAttributes(schema, table).forEach(s.info::putIfAbsent);
               return s;
            } catch (Exception ex) {
               // Any failure, from opening the file to parsing, is reported as a DATA_SOURCE error
               // naming the table.
               throw ExceptionFactory.wrap(ex, new ApiException(ErrorCode.DATA_SOURCE, 0, "Cannot read the schema of " + table + ": " + Strings.getMessage(ex)));
            }
         }
      }
      return null;
   }

   /** The tables of a schema, each with its file or resource; the Location folder's take the place of the resources'. */
   public static Map<String, Object> list(String location, String schema) throws CommandException {
      Map<String, Object> tables = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      XeroCommandBase.apiType(schema);
      // Upper-casing with ROOT keeps the folder name from depending on the default locale.
      String folder = "schemas/" + schema.toUpperCase(Locale.ROOT) + "/";
      try {
         URL url = SchemaScript.class.getClassLoader().getResource(folder);
         if (url != null && url.getProtocol().equals("file")) {
            addFiles(tables, new File(url.toURI()));
         } else if (url != null && url.getProtocol().equals("jar")) {
            // For a jar URL the path looks like "file:/app.jar!/schemas/X/"; dropping the five
            // characters of "file:" and cutting at '!' leaves "/app.jar".
            String jar = url.getPath().substring(5, url.getPath().indexOf('!'));
            // Decoding turns escapes in the jar path, such as %20, back into characters.
            try (JarFile j = new JarFile(java.net.URLDecoder.decode(jar, "UTF-8"))) {
               for (Enumeration<java.util.jar.JarEntry> en = j.entries(); en.hasMoreElements();) {
                  String n = en.nextElement().getName();
                  if (n.startsWith(folder) && n.endsWith(".rsd")) {
                     // "schemas/X/Accounts.rsd" becomes the table "Accounts".
                     tables.put(n.substring(folder.length(), n.length() - 4), SchemaScript.class.getClassLoader().getResource(n));
                  }
               }
            }
         }
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }
      // The Location folder is read after the resources, so its file replaces a resource of the
      // same table name in any case.
      if (!Strings.isNullOrEmpty(location)) {
         addFiles(tables, new File(OAuthSetup.path(location), schema.toUpperCase(Locale.ROOT)));
      }
      return tables;
   }

   private static void addFiles(Map<String, Object> tables, File dir) {
      // The extension test ignores case, so Table.RSD counts.
      File[] files = dir.listFiles((d, n) -> n.toLowerCase().endsWith(".rsd"));
      // listFiles gives null for a missing or unreadable folder, which then adds no tables.
      for (File file : files == null ? new File[0] : files) {
         tables.put(file.getName().substring(0, file.getName().length() - 4), file);
      }
   }

   /**
    * method is the method attribute of the nearest enclosing api:script, or null outside any.
    */
   private void walk(Element e, String method) {
      String name = e.getNodeName();
      if (name.equals("api:info")) {
         info.putAll(attributes(e));
      } else if (name.equals("attr")) {
         columns.add(attributes(e));
      } else if (name.equals("input")) {
         inputs.add(attributes(e));
      } else if (name.equals("output")) {
         outputs.add(attributes(e));
      } else if (name.equals("api:set") && method == null) {
         sets.put(e.getAttribute("attr"), e.getAttribute("value"));
      } else if (name.equals("api:set")) {
         // "[ ColumnValue1 | def() ]" gives "ColumnValue1"; a value not starting with '[' is kept
         // whole.
         outs.put(e.getAttribute("attr"), e.getAttribute("value").replaceAll("^\\[\\s*([^\\]|\\s]+).*$", "$1"));
      } else if (name.equals("api:call") && method != null) {
         // An api:call outside a method is ignored; a later call in the same method replaces the
         // earlier op.
         ops.put(method, e.getAttribute("op"));
      }
      // The method is taken only after this element is handled, so it applies to its children.
      if (name.equals("api:script") && e.hasAttribute("method")) {
         method = e.getAttribute("method");
      }
      // Only element children are walked; text and comments are skipped.
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element) {
            walk((Element) n, method);
         }
      }
   }

   private static Map<String, String> attributes(Element e) {
      Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      NamedNodeMap a = e.getAttributes();
      for (int i = 0; i < a.getLength(); i++) {
         map.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
      }
      return map;
   }
}
