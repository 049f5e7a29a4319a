// Stand-in for the Xero API (https://api.xero.com): the Accounting API (/api.xro/2.0, XML), the tenant list
// (/connections, JSON), Payroll AU (/payroll.xro/1.0, XML) and the Files, Assets and Projects APIs (/files.xro/1.0,
// /assets.xro/1.0, /projects.xro/2.0, JSON). It keeps records per resource in memory, loaded from an XML file given at its start, and
// answers GET by id and by list with Xero's `where` expressions, `order`, `page`/`pageSize`, `offset` (Journals)
// and If-Modified-Since. Requests must carry "Authorization: Bearer <token>" (the provider's OAuthAccessToken,
// InitiateOAuth=OFF) and, for the APIs, a known xero-tenant-id. Runs on 127.0.0.1 only.
//
// Issue 9, the sign-in part (for https://login.xero.com and https://identity.xero.com): GET /identity/connect/authorize
// approves at once and sends the code back to the redirect_uri (302); POST /connect/token answers the grants
// authorization_code (checking the redirect_uri and the PKCE verifier), refresh_token and client_credentials,
// checking the client id and secret. Clients: <Client id="..." secret="..."/> (no secret: a PKCE app). Its tokens are
// accepted as Bearer tokens besides the fixed one.
//
// Run: java stubs/XeroStandIn.java [port, default 8719] [data.xml]
// data.xml: <StandIn token="..."><Tenant tenantId="..." tenantName="..." tenantType="ORGANISATION" id="..."/>
//           <Accounts><Account>...</Account></Accounts> <Invoices>...</Invoices> ...</StandIn>
//           Records of the other APIs name their API: <Employees api="payroll.xro/1.0">, <Files api="files.xro/1.0"
//           shape="Items" id="Id">, with parent="projectId" for records read below a parent (projects/{id}/tasks).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XeroStandIn {
   final Map<String, List<Element>> records = new LinkedHashMap<>();
   final Map<String, String> itemNames = new HashMap<>();
   final Map<String, String> containers = new HashMap<>();
   final List<Map<String, String>> tenants = new ArrayList<>();
   final Map<String, Element> holders = new HashMap<>();
   String token = "standin-token";

   public static void main(String[] args) throws Exception {
      HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8719, args.length > 1 ? args[1] : null);
      System.out.println("Xero stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
   }

   public static HttpServer start(int port, String dataFile) throws Exception {
      XeroStandIn s = new XeroStandIn();
      if (dataFile != null) {
         s.load(dataFile);
      }
      if (s.tenants.isEmpty()) {
         s.tenants.add(Map.of("id", UUID.randomUUID().toString(), "tenantId", "00000000-0000-0000-0000-000000000001", "tenantType", "ORGANISATION", "tenantName", "Demo Company"));
      }
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      server.createContext("/", s::handle);
      server.start();
      return server;
   }

   void load(String file) throws Exception {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element root = f.newDocumentBuilder().parse(new File(file)).getDocumentElement();
      if (!root.getAttribute("token").isEmpty()) {
         token = root.getAttribute("token");
      }
      for (Element e : children(root, null)) {
         if (e.getNodeName().equals("Client")) {
            clients.put(e.getAttribute("id"), e.getAttribute("secret"));
         } else if (e.getNodeName().equals("Tenant")) {
            Map<String, String> t = new LinkedHashMap<>();
            for (String a : new String[] {"id", "tenantId", "tenantType", "tenantName"}) {
               t.put(a, e.getAttribute(a));
            }
            tenants.add(t);
         } else {
            // the element holding a resource's records is named as in Xero's replies; resource="..." gives its URL name when that differs
            String resource = (e.getAttribute("api").isEmpty() ? "" : e.getAttribute("api") + "/") + (e.getAttribute("resource").isEmpty() ? e.getNodeName() : e.getAttribute("resource")).toLowerCase();
            holders.put(resource, e);
            List<Element> items = children(e, null);
            records.put(resource, new ArrayList<>(items));
            containers.put(resource, e.getNodeName());
            itemNames.put(resource, items.isEmpty() ? e.getNodeName().replaceAll("s$", "") : items.get(0).getNodeName());
         }
      }
   }

   void handle(HttpExchange x) {
      try {
         String path = x.getRequestURI().getPath();
         if (signIn(x, path)) {
            // issue 9: answered by the sign-in part
         } else if (!("Bearer " + token).equals(x.getRequestHeaders().getFirst("Authorization")) && !issued.contains(x.getRequestHeaders().getFirst("Authorization"))) {
            reply(x, 401, "application/json", "{\"Title\":\"Unauthorized\",\"Status\":401,\"Detail\":\"AuthenticationUnsuccessful\"}");
         } else if (path.equals("/connections") && x.getRequestMethod().equals("GET")) {
            StringBuilder sb = new StringBuilder("[");
            for (Map<String, String> t : tenants) {
               sb.append(sb.length() > 1 ? "," : "").append("{\"id\":\"").append(t.get("id")).append("\",\"authEventId\":null,\"tenantId\":\"")
                     .append(t.get("tenantId")).append("\",\"tenantType\":\"").append(t.get("tenantType")).append("\",\"tenantName\":\"")
                     .append(t.get("tenantName").replace("\"", "\\\"")).append("\"}");
            }
            reply(x, 200, "application/json; charset=utf-8", sb.append("]").toString());
         } else if (path.startsWith("/api.xro/2.0/") && x.getRequestMethod().equals("GET")) {
            String tenant = x.getRequestHeaders().getFirst("xero-tenant-id");
            if (tenants.stream().noneMatch(t -> t.get("tenantId").equalsIgnoreCase(String.valueOf(tenant)))) {
               reply(x, 403, "application/json", "{\"Title\":\"Forbidden\",\"Status\":403,\"Detail\":\"AuthorizationUnsuccessful\"}");
            } else {
               get(x, path.substring("/api.xro/2.0/".length()).split("/"));
            }
         } else if (path.matches("/(payroll|files|assets)\\.xro/1\\.0/.+|/projects\\.xro/2\\.0/.+") && x.getRequestMethod().equals("GET")) {
            otherApis(x, path);
         } else {
            reply(x, 404, "text/plain", "The resource you're looking for cannot be found");
         }
      } catch (IllegalArgumentException e) {
         error(x, e.getMessage());
      } catch (Exception e) {
         e.printStackTrace();
         try {
            reply(x, 500, "text/plain", String.valueOf(e));
         } catch (Exception ignored) {
         }
      }
   }

   // ---- issue 9: the sign-in part ----
   final Map<String, String> clients = new HashMap<>();
   final Map<String, String[]> codes = new HashMap<>();
   final Map<String, String> refreshTokens = new HashMap<>();
   final Set<String> issued = new HashSet<>();

   boolean signIn(HttpExchange x, String path) throws Exception {
      if (path.equals("/identity/connect/authorize") && x.getRequestMethod().equals("GET")) {
         Map<String, String> q = query(x.getRequestURI().getRawQuery());
         if (!clients.containsKey(q.get("client_id")) || !"code".equals(q.get("response_type")) || q.get("redirect_uri") == null) {
            reply(x, 400, "text/plain", "unauthorized_client");
            return true;
         }
         String code = UUID.randomUUID().toString();
         codes.put(code, new String[] {q.get("client_id"), q.get("redirect_uri"), q.get("code_challenge"), q.get("code_challenge_method")});
         String back = q.get("redirect_uri") + (q.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + code
               + (q.containsKey("state") ? "&state=" + java.net.URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8) : "");
         x.getResponseHeaders().set("Location", back);
         reply(x, 302, "text/plain", "");
         return true;
      }
      if (!path.equals("/connect/token") || !x.getRequestMethod().equals("POST")) {
         return false;
      }
      Map<String, String> f = query(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      String id = f.get("client_id"), secret = f.get("client_secret"), basic = x.getRequestHeaders().getFirst("Authorization");
      if (basic != null && basic.startsWith("Basic ")) {
         String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
         id = pair[0];
         secret = pair.length > 1 ? pair[1] : "";
      }
      // a PKCE app has no secret and may send none; any other client must send its own
      if (!clients.containsKey(id) || !(clients.get(id).isEmpty() ? secret == null : clients.get(id).equals(secret))) {
         reply(x, 400, "application/json", "{\"error\":\"invalid_client\"}");
         return true;
      }
      String grant = String.valueOf(f.get("grant_type")), error = null;
      if (grant.equals("authorization_code")) {
         String[] c = codes.remove(String.valueOf(f.get("code")));
         if (c == null || !c[0].equals(id) || !c[1].equals(f.get("redirect_uri"))) {
            error = "invalid_grant";
         } else if (c[2] != null) {
            String v = String.valueOf(f.get("code_verifier"));
            String expected = "S256".equals(c[3]) ? Base64.getUrlEncoder().withoutPadding().encodeToString(
                  java.security.MessageDigest.getInstance("SHA-256").digest(v.getBytes(StandardCharsets.US_ASCII))) : v;
            error = expected.equals(c[2]) ? null : "invalid_grant";
         }
      } else if (grant.equals("refresh_token")) {
         error = id.equals(refreshTokens.remove(String.valueOf(f.get("refresh_token")))) ? null : "invalid_grant";
      } else if (grant.equals("client_credentials")) {
         error = clients.get(id).isEmpty() ? "unauthorized_client" : null;
      } else {
         error = "unsupported_grant_type";
      }
      if (error != null) {
         reply(x, 400, "application/json", "{\"error\":\"" + error + "\"}");
         return true;
      }
      String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
      issued.add("Bearer " + access);
      StringBuilder sb = new StringBuilder("{\"access_token\":\"" + access + "\",\"expires_in\":1800,\"token_type\":\"Bearer\"");
      if (!grant.equals("client_credentials")) {
         refreshTokens.put(refresh, id);
         sb.append(",\"refresh_token\":\"").append(refresh).append("\"");
      }
      reply(x, 200, "application/json", sb.append("}").toString());
      return true;
   }
   // ---- end of issue 9 ----

   void get(HttpExchange x, String[] parts) throws Exception {
      // a resource named by two path parts (Organisation/Actions) holds its records apart
      parts = parts.length == 2 && records.containsKey((parts[0] + "/" + parts[1]).toLowerCase()) ? new String[] {parts[0] + "/" + parts[1]} : parts;
      String resource = parts[0].toLowerCase();
      List<Element> all = records.get(resource);
      if (all == null) {
         reply(x, 404, "text/plain", "The resource you're looking for cannot be found");
         return;
      }
      Map<String, String> q = query(x.getRequestURI().getRawQuery());
      String item = itemNames.get(resource);
      List<Element> rows = new ArrayList<>();
      String since = x.getRequestHeaders().getFirst("If-Modified-Since");
      Where where = q.containsKey("where") ? new Where(q.get("where")) : null;
      for (Element r : all) {
         if (parts.length > 1 && !parts[1].equalsIgnoreCase(text(r, item + "ID"))) {
            continue;
         }
         if (since != null && text(r, "UpdatedDateUTC") != null && text(r, "UpdatedDateUTC").compareTo(since) < 0) {
            continue;
         }
         if (q.containsKey("offset") && num(text(r, "JournalNumber")) <= num(q.get("offset"))) {
            continue;
         }
         if (where == null || where.matches(r)) {
            rows.add(r);
         }
      }
      if (parts.length > 1 && rows.isEmpty()) {
         reply(x, 404, "text/plain", "The resource you're looking for cannot be found");
         return;
      }
      if (parts.length > 2) {
         // a record's history notes are the HistoryRecords element inside it, its other parts (CISSettings) the element of their name
         String part = parts[2].equalsIgnoreCase("history") ? "HistoryRecords" : parts[2];
         List<Element> h = children(rows.get(0), part);
         reply(x, 200, "text/xml; charset=utf-8", "<Response><Status>OK</Status>" + (h.isEmpty() ? "<" + part + "/>" : xml(h.get(0))) + "</Response>");
         return;
      }
      if (q.containsKey("order")) {
         Comparator<Element> c = null;
         for (String o : q.get("order").split(",")) {
            String[] w = o.trim().split("\\s+");
            Comparator<Element> one = (a, b) -> compare(text(a, w[0]), text(b, w[0]));
            one = w.length > 1 && w[1].equalsIgnoreCase("DESC") ? one.reversed() : one;
            c = c == null ? one : c.thenComparing(one);
         }
         rows.sort(c);
      }
      if (q.containsKey("page")) {
         int size = q.containsKey("pageSize") ? Integer.parseInt(q.get("pageSize")) : 100;
         int from = Math.min(rows.size(), (Integer.parseInt(q.get("page")) - 1) * size);
         rows = rows.subList(from, Math.min(rows.size(), from + size));
      } else if (resource.equals("journals")) {
         rows = rows.subList(0, Math.min(rows.size(), 100));
      }
      // a resource read one at a time (Payroll AU's Payslip) comes without a container element
      String container = containers.get(resource).equals(item) ? "" : containers.get(resource);
      StringBuilder sb = new StringBuilder("<Response xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><Id>" + UUID.randomUUID()
            + "</Id><Status>OK</Status><ProviderName>BeldeRen stand-in</ProviderName><DateTimeUTC>" + LocalDateTime.now().withNano(0)
            + "</DateTimeUTC>" + (container.isEmpty() ? "" : "<" + container + ">"));
      for (Element r : rows) {
         sb.append(xml(r));
      }
      reply(x, 200, "text/xml; charset=utf-8", sb.append(container.isEmpty() ? "" : "</" + container + ">").append("</Response>").toString());
   }

   /** Xero's `where` syntax: comparisons (==, !=, <, >, <=, >=) and .Contains/.StartsWith/.EndsWith("…") of dotted paths, with AND/OR and brackets. */
   static final class Where {
      final List<String> tokens = new ArrayList<>();
      int pos;

      Where(String text) {
         java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|==|!=|<=|>=|&&|\\|\\||[()<>,.]|[A-Za-z0-9_:+-]+|\\S").matcher(text);
         while (m.find()) {
            tokens.add(m.group());
         }
      }

      boolean matches(Element r) {
         pos = 0;
         boolean v = or(r);
         if (pos != tokens.size()) {
            throw new IllegalArgumentException("Unexpected text in where: " + tokens.get(pos));
         }
         return v;
      }

      boolean or(Element r) {
         boolean v = and(r);
         while (pos < tokens.size() && (tokens.get(pos).equalsIgnoreCase("OR") || tokens.get(pos).equals("||"))) {
            pos++;
            v |= and(r);
         }
         return v;
      }

      boolean and(Element r) {
         boolean v = term(r);
         while (pos < tokens.size() && (tokens.get(pos).equalsIgnoreCase("AND") || tokens.get(pos).equals("&&"))) {
            pos++;
            v &= term(r);
         }
         return v;
      }

      boolean term(Element r) {
         if (next().equals("(")) {
            boolean v = or(r);
            expect(")");
            return v;
         }
         String path = tokens.get(pos - 1);
         while (pos < tokens.size() && tokens.get(pos).equals(".") && !isMethod(tokens.get(pos + 1))) {
            pos++;
            path += "." + next();
         }
         String actual = text(r, path);
         String op = next();
         if (op.equals(".")) {
            String method = next().toLowerCase();
            expect("(");
            String arg = literal();
            expect(")");
            String a = actual == null ? "" : actual.toLowerCase();
            String b = arg.toLowerCase();
            return method.equals("contains") ? a.contains(b) : method.equals("startswith") ? a.startsWith(b) : a.endsWith(b);
         }
         String value = literal();
         int c = actual == null || value == null ? (actual == value ? 0 : actual == null ? -1 : 1) : compare(actual, value);
         switch (op) {
            case "==": return c == 0;
            case "!=": return c != 0;
            case "<": return actual != null && value != null && c < 0;
            case ">": return actual != null && value != null && c > 0;
            case "<=": return actual != null && value != null && c <= 0;
            case ">=": return actual != null && value != null && c >= 0;
            default: throw new IllegalArgumentException("Unknown operator in where: " + op);
         }
      }

      static boolean isMethod(String name) {
         return name.equalsIgnoreCase("Contains") || name.equalsIgnoreCase("StartsWith") || name.equalsIgnoreCase("EndsWith");
      }

      /** "text", guid("…"), DateTime(y, m, d[, h, m, s]), a number, true/false or null. */
      String literal() {
         String t = next();
         if (t.startsWith("\"")) {
            return t.substring(1, t.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
         }
         if (t.equalsIgnoreCase("guid")) {
            expect("(");
            String g = literal();
            expect(")");
            return g;
         }
         if (t.equalsIgnoreCase("DateTime")) {
            expect("(");
            int[] p = new int[6];
            for (int i = 0; i < 6 && !tokens.get(pos).equals(")"); i++) {
               if (i > 0) {
                  expect(",");
               }
               p[i] = Integer.parseInt(next());
            }
            expect(")");
            return String.format("%04d-%02d-%02dT%02d:%02d:%02d", p[0], p[1], p[2], p[3], p[4], p[5]);
         }
         return t.equalsIgnoreCase("null") ? null : t;
      }

      String next() {
         if (pos >= tokens.size()) {
            throw new IllegalArgumentException("The where expression ends too early.");
         }
         return tokens.get(pos++);
      }

      void expect(String t) {
         if (!next().equals(t)) {
            throw new IllegalArgumentException("Expected " + t + " in where.");
         }
      }
   }

   /** Numbers compare as numbers, everything else as text without case. */
   static int compare(String a, String b) {
      if (a == null || b == null) {
         return a == null ? (b == null ? 0 : -1) : 1;
      }
      try {
         return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
      } catch (NumberFormatException e) {
         return a.compareToIgnoreCase(b);
      }
   }

   static double num(String s) {
      try {
         return Double.parseDouble(s);
      } catch (RuntimeException e) {
         return 0;
      }
   }

   /** The text at a dotted path of child elements (names without case). */
   static String text(Element r, String path) {
      Element e = r;
      for (String p : path.split("\\.")) {
         List<Element> c = children(e, p);
         if (c.isEmpty()) {
            return null;
         }
         e = c.get(0);
      }
      return e.getTextContent();
   }

   static List<Element> children(Element e, String name) {
      List<Element> list = new ArrayList<>();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
         if (n instanceof Element && (name == null || n.getNodeName().equalsIgnoreCase(name))) {
            list.add((Element) n);
         }
      }
      return list;
   }

   static String xml(Element e) throws Exception {
      StringWriter out = new StringWriter();
      javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(e), new StreamResult(out));
      return out.toString();
   }

   static Map<String, String> query(String raw) {
      Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
      for (String p : raw == null ? new String[0] : raw.split("&")) {
         int eq = p.indexOf('=');
         if (eq > 0) {
            q.put(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
         }
      }
      return q;
   }

   void error(HttpExchange x, String message) {
      try {
         reply(x, 400, "text/xml; charset=utf-8", "<ApiException><ErrorNumber>16</ErrorNumber><Type>QueryParseException</Type><Message>"
               + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message></ApiException>");
      } catch (Exception ignored) {
      }
   }

   static void reply(HttpExchange x, int status, String type, String body) throws Exception {
      byte[] data = body.getBytes(StandardCharsets.UTF_8);
      x.getResponseHeaders().set("Content-Type", type);
      x.sendResponseHeaders(status, data.length);
      x.getResponseBody().write(data);
      x.close();
   }

   // ---- issue 7 (xero-tables): Payroll AU (XML, as the Accounting API) and the Files, Assets and Projects APIs (JSON)

   /** GET /{api}/{Resource}[/{id}[/{Child}[/{childId}]]] of the APIs other than Accounting. */
   void otherApis(HttpExchange x, String path) throws Exception {
      String tenant = x.getRequestHeaders().getFirst("xero-tenant-id");
      if (tenants.stream().noneMatch(t -> t.get("tenantId").equalsIgnoreCase(String.valueOf(tenant)))) {
         reply(x, 403, "application/json", "{\"Title\":\"Forbidden\",\"Status\":403,\"Detail\":\"AuthorizationUnsuccessful\"}");
         return;
      }
      String api = path.substring(1, path.indexOf('/', path.indexOf('/', 1) + 1));
      String[] parts = path.substring(api.length() + 2).split("/");
      if (api.startsWith("payroll")) {
         parts[0] = api + "/" + parts[0];
         get(x, parts);
         return;
      }
      // a child resource (projects/{id}/tasks, Files/{id}/Associations) holds the records whose parent field is the id
      boolean child = parts.length > 2;
      Element holder = holders.get(api + "/" + parts[child ? 2 : 0].toLowerCase());
      if (holder == null) {
         reply(x, 404, "text/plain", "The resource you're looking for cannot be found");
         return;
      }
      Map<String, String> q = query(x.getRequestURI().getRawQuery());
      List<Element> rows = new ArrayList<>();
      for (Element r : children(holder, null)) {
         boolean match = child ? parts[1].equalsIgnoreCase(text(r, holder.getAttribute("parent"))) && (parts.length < 4 || parts[3].equalsIgnoreCase(text(r, holder.getAttribute("id"))))
               : parts.length < 2 || parts[1].equalsIgnoreCase(text(r, holder.getAttribute("id")));
         if (match && (!q.containsKey("status") || q.get("status").equalsIgnoreCase(text(r, "assetStatus")))) {
            rows.add(r);
         }
      }
      boolean single = parts.length == (child ? 4 : 2) && !holder.getAttribute("shape").equals("array");
      if (single && rows.isEmpty()) {
         reply(x, 404, "application/json", "{\"Title\":\"NotFound\",\"Status\":404}");
         return;
      }
      int size = q.containsKey("pagesize") ? Integer.parseInt(q.get("pagesize")) : 100, page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
      int count = rows.size();
      rows = rows.subList(Math.min(count, (page - 1) * size), Math.min(count, page * size));
      StringBuilder items = new StringBuilder("[");
      for (Element r : rows) {
         items.append(items.length() > 1 ? "," : "").append(json(r));
      }
      items.append("]");
      String shape = holder.getAttribute("shape"), body;
      if (single || shape.equals("object")) {
         body = rows.isEmpty() ? "{}" : json(rows.get(0));
      } else if (shape.equals("Items")) {
         body = "{\"TotalCount\":" + count + ",\"Page\":" + page + ",\"PerPage\":" + size + ",\"Items\":" + items + "}";
      } else if (shape.equals("items")) {
         body = "{\"pagination\":{\"page\":" + page + ",\"pageSize\":" + size + ",\"pageCount\":" + Math.max(1, (count + size - 1) / size) + ",\"itemCount\":" + count + "},\"items\":" + items + "}";
      } else {
         body = items.toString();
      }
      reply(x, 200, "application/json; charset=utf-8", body);
   }

   /** A record as JSON: child elements become members, an element whose children share one name an array, numbers and true/false stay bare. */
   static String json(Element e) {
      List<Element> c = children(e, null);
      if (c.isEmpty()) {
         String t = e.getTextContent();
         return t.matches("-?\\d+(\\.\\d+)?|true|false") ? t : "\"" + t.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
      }
      boolean array = c.stream().allMatch(n -> n.getNodeName().equals(c.get(0).getNodeName())) && (c.size() > 1 || e.getNodeName().equals(c.get(0).getNodeName() + "s"));
      StringBuilder sb = new StringBuilder(array ? "[" : "{");
      for (Element n : c) {
         sb.append(sb.length() > 1 ? "," : "").append(array ? "" : "\"" + n.getNodeName() + "\":").append(json(n));
      }
      return sb.append(array ? "]" : "}").toString();
   }
}
