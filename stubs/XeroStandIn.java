// Stand-in for the Xero API (https://api.xero.com): the Accounting API (/api.xro/2.0, XML), the tenant list
// (/connections, JSON), Payroll AU (/payroll.xro/1.0, XML) and the Files, Assets and Projects APIs (/files.xro/1.0,
// /assets.xro/1.0, /projects.xro/2.0, JSON). It keeps records per resource in memory, loaded from an XML file given at its start, and
// answers GET by id and by list with Xero's `where` expressions, `order`, `page`/`pageSize`, `includeArchived`, the id,
// number and status lists (IDs, ContactIDs, InvoiceNumbers, Statuses, ...), Journals by number and from an `offset` (in
// JournalNumber order) and with `paymentsOnly`, PurchaseOrders by `datefrom`/`dateto`, Budgets' balances by
// DateFrom/DateTo, and If-Modified-Since (Journals by CreatedDateUTC). Requests must carry "Authorization: Bearer <token>" (the provider's
// OAuthAccessToken, InitiateOAuth=OFF) and, for the APIs, a known xero-tenant-id. Runs on 127.0.0.1 only.
//
// The sign-in part (for https://login.xero.com and https://identity.xero.com): GET /identity/connect/authorize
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
            hold(e);
         }
      }
   }

   /** Takes the element holding a resource's records, named as in Xero's replies; resource="..." gives its URL name when that differs. */
   Element hold(Element e) {
      String resource = (e.getAttribute("api").isEmpty() ? "" : e.getAttribute("api") + "/") + (e.getAttribute("resource").isEmpty() ? e.getNodeName() : e.getAttribute("resource")).toLowerCase();
      holders.put(resource, e);
      List<Element> items = children(e, null);
      records.put(resource, new ArrayList<>(items));
      containers.put(resource, e.getNodeName());
      itemNames.put(resource, items.isEmpty() ? e.getNodeName().replaceAll("s$", "") : items.get(0).getNodeName());
      return e;
   }

   void handle(HttpExchange x) {
      try {
         String path = x.getRequestURI().getPath();
         if (signIn(x, path)) {
            // answered by the sign-in part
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
         } else if (procs(x, path)) { // reports, attachments, files, allocations, ...
         } else if (path.startsWith("/api.xro/2.0/")) {
            String tenant = x.getRequestHeaders().getFirst("xero-tenant-id");
            if (tenants.stream().noneMatch(t -> t.get("tenantId").equalsIgnoreCase(String.valueOf(tenant)))) {
               reply(x, 403, "application/json", "{\"Title\":\"Forbidden\",\"Status\":403,\"Detail\":\"AuthorizationUnsuccessful\"}");
            } else {
               String[] parts = path.substring("/api.xro/2.0/".length()).split("/");
               if (x.getRequestMethod().equals("GET")) {
                  get(x, parts);
               } else {
                  write(x, parts);
               }
            }
         } else if (path.matches("/(payroll|files|assets)\\.xro/1\\.0/.+|/projects\\.xro/2\\.0/.+")) {
            if (x.getRequestMethod().equals("GET")) {
               otherApis(x, path);
            } else {
               otherWrite(x, path);
            }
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

   // ---- the sign-in part ----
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
   // ---- end of the sign-in part ----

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
         // a journal is also read by its JournalNumber
         if (parts.length > 1 && !parts[1].equalsIgnoreCase(text(r, item + "ID")) && !(resource.equals("journals") && parts[1].equals(text(r, "JournalNumber")))) {
            continue;
         }
         if (parts.length == 1 && !listed(r, q, item + "ID")) {
            continue;
         }
         // journals have no UpdatedDateUTC: If-Modified-Since picks them by CreatedDateUTC
         String changed = text(r, resource.equals("journals") ? "CreatedDateUTC" : "UpdatedDateUTC");
         if (since != null && changed != null && changed.compareTo(since) < 0) {
            continue;
         }
         // paymentsOnly=true keeps the journals of payments and cash transactions
         if (resource.equals("journals") && "true".equalsIgnoreCase(q.get("paymentsOnly")) && !String.valueOf(text(r, "SourceType")).matches(".*PAYMENT|CASHREC|CASHPAID")) {
            continue;
         }
         // purchase orders dated from datefrom to dateto
         if (resource.equals("purchaseorders") && !within(text(r, "Date"), q.get("datefrom"), q.get("dateto"), 10)) {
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
      if (resource.equals("journals")) {
         // Xero takes no order for Journals: they come in JournalNumber order
         rows.sort(Comparator.comparingDouble(r -> num(text(r, "JournalNumber"))));
      } else if (q.containsKey("order")) {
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
         if (resource.equals("budgets")) {
            // a budget's balances only for the periods (months) from DateFrom to DateTo
            r = (Element) r.cloneNode(true);
            org.w3c.dom.NodeList balances = r.getElementsByTagName("BudgetBalance");
            for (int i = balances.getLength() - 1; i >= 0; i--) {
               if (!within(text((Element) balances.item(i), "Period"), q.get("DateFrom"), q.get("DateTo"), 7)) {
                  balances.item(i).getParentNode().removeChild(balances.item(i));
               }
            }
         }
         sb.append(xml(r));
      }
      reply(x, 200, "text/xml; charset=utf-8", sb.append(container.isEmpty() ? "" : "</" + container + ">").append("</Response>").toString());
   }

   /** A list read's parameters: archived contacts only with includeArchived=true; each id, number or status list keeps the records whose field is one of its comma-separated values. */
   static boolean listed(Element r, Map<String, String> q, String idField) {
      if ("ARCHIVED".equalsIgnoreCase(text(r, "ContactStatus")) && !"true".equalsIgnoreCase(q.get("includeArchived"))) {
         return false;
      }
      String[][] lists = {{"IDs", idField}, {"ContactIDs", "Contact.ContactID"}, {"ContactID", "Contact.ContactID"}, {"InvoiceNumbers", "InvoiceNumber"},
            {"QuoteNumber", "QuoteNumber"}, {"Statuses", "Status"}, {"Status", "Status"}};
      for (String[] l : lists) {
         if (q.containsKey(l[0]) && Arrays.stream(q.get(l[0]).split(",")).noneMatch(v -> v.trim().equalsIgnoreCase(text(r, l[1])))) {
            return false;
         }
      }
      return true;
   }

   // ---- writes: PUT/POST create or update records, POST Status=DELETED, DELETE, group members, history notes

   /** PUT/POST {Resource}[/{id}[/Contacts|/history]] with an XML body, DELETE {Resource}/{id}[/Contacts/{contactId}]. */
   void write(HttpExchange x, String[] parts) throws Exception {
      if (!records.containsKey(parts[0].toLowerCase()) && parts[0].matches("\\w+")) hold(parse("<" + parts[0] + "/>")); // Xero has every resource: one the data file lacks starts empty
      String resource = parts[0].toLowerCase();
      List<Element> all = records.get(resource);
      Element record = null;
      for (Element r : all == null || parts.length < 2 ? List.<Element>of() : all) {
         record = parts[1].equalsIgnoreCase(text(r, itemNames.get(resource) + "ID")) ? r : record;
      }
      if (all == null || parts.length > 1 && record == null) {
         reply(x, 404, "text/plain", "The resource you're looking for cannot be found");
         return;
      }
      String method = x.getRequestMethod();
      String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Element sent = body.isBlank() ? null : parse(body);
      if (sent == null && !method.equals("DELETE")) {
         error(x, "A validation exception occurred: the request has no body.");
         return;
      }
      String reply = "";
      if (method.equals("DELETE") && parts.length == 4) {
         // a contact leaves a contact group
         for (Element c : children(children(record, "Contacts").isEmpty() ? record : children(record, "Contacts").get(0), "Contact")) {
            if (parts[3].equalsIgnoreCase(text(c, "ContactID"))) {
               c.getParentNode().removeChild(c);
            }
         }
      } else if (method.equals("DELETE")) {
         all.remove(record);
      } else if (parts.length == 3 && parts[2].equalsIgnoreCase("Contacts")) {
         Element group = children(record, "Contacts").isEmpty() ? (Element) record.appendChild(record.getOwnerDocument().createElement("Contacts")) : children(record, "Contacts").get(0);
         for (Element c : children(sent, "Contact")) {
            group.appendChild(group.getOwnerDocument().importNode(c, true));
         }
         reply = xml(group);
      } else if (parts.length == 3 && parts[2].equalsIgnoreCase("history")) {
         Element notes = children(record, "HistoryRecords").isEmpty() ? (Element) record.appendChild(record.getOwnerDocument().createElement("HistoryRecords")) : children(record, "HistoryRecords").get(0);
         for (Element h : children(sent, "HistoryRecord")) {
            Element note = (Element) notes.appendChild(notes.getOwnerDocument().importNode(h, true));
            set(note, "Changes", "Note");
            set(note, "DateUTC", LocalDateTime.now().withNano(0).toString());
            set(note, "User", "System Generated");
            reply += xml(note);
         }
         reply = "<HistoryRecords>" + reply + "</HistoryRecords>";
      } else {
         // each item sent updates the record with its id, or becomes a new record (PUT or POST: Xero takes both)
         String item = itemNames.get(resource);
         for (Element e : sent.getNodeName().equalsIgnoreCase(item) ? List.of(sent) : children(sent, item)) {
            String id = parts.length > 1 ? parts[1] : text(e, item + "ID");
            Element target = null;
            for (Element r : all) {
               target = id != null && id.equalsIgnoreCase(text(r, item + "ID")) ? r : target;
            }
            if (target == null && id != null && !id.isEmpty()) {
               reply(x, 404, "text/plain", "The resource you're looking for cannot be found");
               return;
            }
            if (target == null) {
               target = (Element) e.cloneNode(false);
               all.add(target);
               set(target, item + "ID", UUID.randomUUID().toString());
            }
            for (Element c : children(e, null)) {
               if (!c.getNodeName().equalsIgnoreCase(item + "ID")) {
                  set(target, c.getNodeName(), null);
                  target.appendChild(target.getOwnerDocument().importNode(c, true));
               }
            }
            for (Element line : children(children(target, "LineItems").isEmpty() ? target : children(target, "LineItems").get(0), "LineItem")) {
               if (text(line, "LineItemID") == null) {
                  set(line, "LineItemID", UUID.randomUUID().toString());
               }
            }
            set(target, "UpdatedDateUTC", LocalDateTime.now().withNano(0).toString());
            reply += xml(target);
         }
         reply = "<" + containers.get(resource) + ">" + reply + "</" + containers.get(resource) + ">";
      }
      reply(x, 200, "text/xml; charset=utf-8", "<Response><Id>" + UUID.randomUUID() + "</Id><Status>OK</Status>" + reply + "</Response>");
   }

   /** Writes of the APIs other than Accounting: Payroll AU as Accounting; JSON records created (POST/PUT without an id), updated (POST/PUT/PATCH with one) or deleted. */
   void otherWrite(HttpExchange x, String path) throws Exception {
      String api = path.substring(1, path.indexOf('/', path.indexOf('/', 1) + 1));
      String[] parts = path.substring(api.length() + 2).split("/");
      String method = x.getRequestMethod();
      if (api.startsWith("payroll")) {
         parts[0] = api + "/" + parts[0];
         write(x, parts);
         return;
      }
      boolean child = parts.length > 2;
      String key = api + "/" + parts[child ? 2 : 0].toLowerCase();
      Element holder = holders.get(key);
      boolean single = parts.length == (child ? 4 : 2);
      Element record = null;
      for (Element r : holder == null ? List.<Element>of() : children(holder, null)) {
         record = single && parts[parts.length - 1].equalsIgnoreCase(text(r, holder.getAttribute("id"))) ? r : record;
      }
      if (holder == null || single && record == null || !single && (method.equals("PATCH") || method.equals("DELETE"))) {
         int status = holder == null || single ? 404 : 405;
         reply(x, status, "application/json", "{\"Title\":\"" + (status == 404 ? "NotFound" : "MethodNotAllowed") + "\",\"Status\":" + status + "}");
         return;
      }
      if (method.equals("DELETE")) {
         holder.removeChild(record);
         records.get(key).remove(record);
         reply(x, 204, "application/json", "");
         return;
      }
      // a body naming an existing record's id changes it (Assets are changed through POST /Assets)
      Element sent = holder.getOwnerDocument().createElement(itemNames.get(key));
      fromJson(sent, new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), new int[] {0});
      for (Element r : record == null ? children(holder, null) : List.<Element>of()) {
         record = text(sent, holder.getAttribute("id")) != null && text(sent, holder.getAttribute("id")).equalsIgnoreCase(text(r, holder.getAttribute("id"))) ? r : record;
      }
      if (record == null) {
         record = (Element) holder.appendChild(holder.getOwnerDocument().createElement(itemNames.get(key)));
         records.get(key).add(record);
         set(record, holder.getAttribute("id"), text(sent, holder.getAttribute("id")) != null ? text(sent, holder.getAttribute("id")) : UUID.randomUUID().toString());
         if (child) {
            set(record, holder.getAttribute("parent"), parts[1]);
         }
         if (key.equals("assets.xro/1.0/assets")) {
            set(record, "assetStatus", "Draft");  // new assets are drafts until registered
         }
      }
      for (Element c : children(sent, null)) {
         if (!c.getNodeName().equals(holder.getAttribute("id"))) {
            set(record, c.getNodeName(), null);
            record.appendChild(c);
         }
      }
      if (single && api.startsWith("projects")) {
         reply(x, 204, "application/json", "");  // the Projects API answers changes with no content
      } else {
         reply(x, single ? 200 : 201, "application/json; charset=utf-8", json(record));
      }
   }

   /** Reads a JSON object's members into an element's children (objects nest; a value replaces the child of its name). */
   static void fromJson(Element e, String s, int[] at) {
      skip(s, at, '{');
      while (s.charAt(skip(s, at, ' ')) != '}') {
         String name = string(s, at);
         skip(s, at, ':');
         if (s.charAt(skip(s, at, ' ')) == '{') {
            Element c = children(e, name).isEmpty() ? (Element) e.appendChild(e.getOwnerDocument().createElement(name)) : children(e, name).get(0);
            fromJson(c, s, at);
         } else {
            String value = s.charAt(at[0]) == '"' ? string(s, at) : s.substring(at[0], at[0] = s.replaceAll("[,}]", "\u0000").indexOf('\u0000', at[0])).trim();
            set(e, name, value.equals("null") ? null : value);
         }
         if (s.charAt(skip(s, at, ' ')) == ',') {
            at[0]++;
         }
      }
      at[0]++;
   }

   static int skip(String s, int[] at, char expected) {
      while (Character.isWhitespace(s.charAt(at[0]))) {
         at[0]++;
      }
      return expected != ' ' && s.charAt(at[0]) == expected ? at[0]++ : at[0];
   }

   static String string(String s, int[] at) {
      StringBuilder sb = new StringBuilder();
      for (skip(s, at, '"'); s.charAt(at[0]) != '"'; at[0]++) {
         char c = s.charAt(at[0]);
         sb.append(c != '\\' ? c : (c = s.charAt(++at[0])) == 'u' ? (char) Integer.parseInt(s.substring(at[0] + 1, (at[0] += 4) + 1), 16) : c == 'n' ? '\n' : c == 't' ? '\t' : c);
      }
      at[0]++;
      return sb.toString();
   }

   /** Sets (or, with null, removes) a child element's text. */
   static void set(Element e, String name, String value) {
      for (Element c : children(e, name)) {
         e.removeChild(c);
      }
      if (value != null) {
         e.appendChild(e.getOwnerDocument().createElement(name)).setTextContent(value);
      }
   }

   static Element parse(String xml) throws Exception {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
   }

   /** Xero's `where` syntax: comparisons (==, !=, <, >, <=, >=) and .Contains/.StartsWith/.EndsWith("…") of dotted paths, with AND/OR and brackets. */
   static final class Where {
      final List<String> tokens = new ArrayList<>();
      int pos;

      Where(String text) {
         java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|==|!=|<=|>=|&&|\\|\\||[-+]?\\d+\\.\\d+|[()<>,.]|[A-Za-z0-9_:+-]+|\\S").matcher(text);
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

   /** Whether a date's first n characters (a day: 10, a month: 7) lie from the date from to the date to, each bound given or not. */
   static boolean within(String date, String from, String to, int n) {
      String d = date == null ? "" : date.substring(0, Math.min(n, date.length()));
      return (from == null || d.compareTo(from.substring(0, Math.min(n, from.length()))) >= 0) && (to == null || d.compareTo(to.substring(0, Math.min(n, to.length()))) <= 0);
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

   // ---- procedures: reports computed from the records, attachments, PDFs, allocations, files, email, limits ----

   /** Serves the calls of the procedures and report views; false when the path is not one of theirs. */
   boolean procs(HttpExchange x, String path) throws Exception {
      String[] p = path.substring(1).split("/");
      boolean api = path.startsWith("/api.xro/2.0/");
      if (api && tenants.stream().noneMatch(t -> t.get("tenantId").equalsIgnoreCase(String.valueOf(x.getRequestHeaders().getFirst("xero-tenant-id"))))) {
         return false;
      }
      String method = x.getRequestMethod();
      int minute = (int) (System.currentTimeMillis() / 60000);
      calls = minute == callMinute ? calls + 1 : 1;
      callMinute = minute;
      x.getResponseHeaders().set("X-DayLimit-Remaining", String.valueOf(5000 - ++dayCalls));
      x.getResponseHeaders().set("X-MinLimit-Remaining", String.valueOf(60 - calls));
      x.getResponseHeaders().set("X-AppMinLimit-Remaining", String.valueOf(10000 - calls));
      if (api && p.length == 4 && p[2].equals("Reports")) {
         report(x, p[3], query(x.getRequestURI().getRawQuery()));
      } else if (api && p.length >= 5 && p[4].equals("Attachments")) {
         String key = (p[2] + "/" + p[3]).toLowerCase();
         List<String[]> list = attachments.computeIfAbsent(key, k -> new ArrayList<>());
         if (p.length == 5) {
            StringBuilder sb = new StringBuilder("<Response><Status>OK</Status><Attachments>");
            list.forEach(a -> sb.append(attachmentXml(a)));
            reply(x, 200, "text/xml; charset=utf-8", sb.append("</Attachments></Response>").toString());
         } else if (method.equals("GET")) {
            String[] a = list.stream().filter(e -> e[1].equalsIgnoreCase(p[5])).findFirst().orElse(null);
            replyBytes(x, a == null ? 404 : 200, a == null ? "text/plain" : a[2], a == null ? "Not found".getBytes() : Base64.getDecoder().decode(a[3]));
         } else {
            byte[] data = x.getRequestBody().readAllBytes();
            String[] a = {UUID.randomUUID().toString(), p[5], String.valueOf(x.getRequestHeaders().getFirst("Content-Type")), Base64.getEncoder().encodeToString(data),
                  String.valueOf(x.getRequestURI().getQuery() != null && x.getRequestURI().getQuery().contains("IncludeOnline=true"))};
            list.removeIf(e -> e[1].equalsIgnoreCase(p[5]));
            list.add(a);
            reply(x, 200, "text/xml; charset=utf-8", "<Response><Status>OK</Status><Attachments>" + attachmentXml(a) + "</Attachments></Response>");
         }
      } else if (api && p.length == 5 && p[4].equals("Allocations")) {
         Document body = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(x.getRequestBody());
         String invoice = body.getElementsByTagName("InvoiceID").item(0).getTextContent();
         String amount = body.getElementsByTagName("AppliedAmount").item(0).getTextContent();
         if (record(p[2], p[3]) == null || record("Invoices", invoice) == null) {
            reply(x, 404, "text/plain", "The resource you're looking for cannot be found");
         } else {
            // the amount applied comes off the invoice's amount due and the credit's remaining credit
            for (String[] lower : new String[][] {{"Invoices", invoice, "AmountDue"}, {p[2], p[3], "RemainingCredit"}}) {
               Element r = record(lower[0], lower[1]);
               if (text(r, lower[2]) != null) {
                  set(r, lower[2], new java.math.BigDecimal(text(r, lower[2])).subtract(new java.math.BigDecimal(amount)).toPlainString());
               }
            }
            reply(x, 200, "text/xml; charset=utf-8", "<Response><Status>OK</Status><Allocations><Allocation><AppliedAmount>" + amount + "</AppliedAmount><Date>"
                  + LocalDateTime.now().toLocalDate() + "T00:00:00</Date><Invoice><InvoiceID>" + invoice + "</InvoiceID></Invoice></Allocation></Allocations></Response>");
         }
      } else if (api && p.length == 5 && p[2].equals("Invoices") && p[4].equals("Email") && method.equals("POST")) {
         Element invoice = record("Invoices", p[3]);
         if (invoice == null || !"ACCREC".equals(text(invoice, "Type"))) {
            error(x, "Only sales invoices (ACCREC) can be emailed");
         } else {
            emails.add(p[3]);
            replyBytes(x, 204, "text/plain", null);
         }
      } else if (api && p.length == 4 && "application/pdf".equals(x.getRequestHeaders().getFirst("Accept")) && method.equals("GET")) {
         Element r = record(p[2], p[3]);
         String number = r == null ? null : Objects.requireNonNullElse(text(r, itemNames.get(p[2].toLowerCase()) + "Number"), p[3]);
         replyBytes(x, r == null ? 404 : 200, "application/pdf", r == null ? new byte[0] : ("%PDF-1.4\n% \u00e2\u00e3\n1 0 obj << /Title (" + number + ") /Total (" + text(r, "Total") + ") >> endobj\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
      } else if (path.startsWith("/connections/") && method.equals("DELETE")) {
         boolean removed = tenants.removeIf(t -> t.get("id").equals(p[1]));
         replyBytes(x, removed ? 204 : 404, "text/plain", null);
      } else if (path.matches("/files\\.xro/1\\.0/Files(/[^/]+)?") && method.equals("POST") && String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
         upload(x, p.length == 4 ? p[3] : null);
      } else if (path.startsWith("/files.xro/1.0/Files/") && p.length == 5 && p[4].equals("Content")) {
         String[] file = files.get(p[3]);
         replyBytes(x, file == null ? 404 : 200, file == null ? "text/plain" : file[1], file == null ? new byte[0] : Base64.getDecoder().decode(file[2]));
      } else {
         return false;
      }
      return true;
   }

   final Map<String, List<String[]>> attachments = new HashMap<>();
   final Map<String, String[]> files = new LinkedHashMap<>();
   final List<String> emails = new ArrayList<>();
   int calls, callMinute, dayCalls;

   Element record(String resource, String id) {
      for (Element r : records.getOrDefault(resource.toLowerCase(), List.of())) {
         if (id.equalsIgnoreCase(text(r, itemNames.get(resource.toLowerCase()) + "ID"))) {
            return r;
         }
      }
      return null;
   }

   static String attachmentXml(String[] a) {
      return "<Attachment><AttachmentID>" + a[0] + "</AttachmentID><FileName>" + a[1] + "</FileName><Url>https://api.xero.com/api.xro/2.0/Attachments/" + a[0]
            + "</Url><MimeType>" + a[2] + "</MimeType><ContentLength>" + Base64.getDecoder().decode(a[3]).length + "</ContentLength><IncludeOnline>" + a[4] + "</IncludeOnline></Attachment>";
   }

   /** A multipart/form-data upload of one part to a folder (the inbox folder without one), kept as a Files record; the part's Content-Disposition must name the file (filename="..."). */
   void upload(HttpExchange x, String folder) throws Exception {
      String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
      String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
      String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
      String part = body.substring(body.indexOf(boundary) + boundary.length() + 2, body.indexOf("\r\n" + boundary, body.indexOf(boundary) + 1));
      String head = part.substring(0, part.indexOf("\r\n\r\n"));
      String name = null, mime = "application/octet-stream";
      for (String line : head.split("\r\n")) {
         if (line.toLowerCase().startsWith("content-type:")) {
            mime = line.substring(13).trim();
         }
         for (String param : line.toLowerCase().startsWith("content-disposition:") ? line.substring(20).split(";") : new String[0]) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s*filename=\"([^\"]*)\"\\s*").matcher(param);
            name = m.matches() ? m.group(1) : name;
         }
      }
      if (name == null) {
         reply(x, 400, "application/json", "{\"Title\":\"Bad Request\",\"Status\":400,\"Detail\":\"The file has no name (Content-Disposition filename)\"}");
         return;
      }
      Element into = null;
      for (Element f : records.getOrDefault("files.xro/1.0/folders", List.of())) {
         into = (folder == null ? "true".equals(text(f, "IsInbox")) : folder.equalsIgnoreCase(text(f, "Id"))) ? f : into;
      }
      if (folder != null && into == null) {
         reply(x, 404, "application/json", "{\"Title\":\"NotFound\",\"Status\":404}");
         return;
      }
      byte[] data = part.substring(head.length() + 4).getBytes(StandardCharsets.ISO_8859_1);
      String id = UUID.randomUUID().toString();
      files.put(id, new String[] {name, mime, Base64.getEncoder().encodeToString(data)});
      String now = LocalDateTime.now().withNano(0).toString();
      Element holder = holders.containsKey("files.xro/1.0/files") ? holders.get("files.xro/1.0/files") : hold(parse("<Files api=\"files.xro/1.0\" shape=\"Items\" id=\"Id\"/>"));
      Element file = (Element) holder.appendChild(holder.getOwnerDocument().createElement("File"));
      records.get("files.xro/1.0/files").add(file);
      String[][] fields = {{"Name", name}, {"MimeType", mime}, {"Size", String.valueOf(data.length)}, {"CreatedDateUtc", now}, {"UpdatedDateUtc", now}, {"Id", id},
            {"FolderId", into == null ? null : text(into, "Id")}};
      for (String[] f : fields) {
         set(file, f[0], f[1]);
      }
      fromJson(file, "{\"User\":{\"Id\":\"u1\",\"Name\":\"demo@example.com\",\"FirstName\":\"Demo\",\"LastName\":\"User\",\"FullName\":\"Demo User\"}}", new int[] {0});
      reply(x, 201, "application/json; charset=utf-8", json(file));
   }

   static void replyBytes(HttpExchange x, int status, String type, byte[] data) throws Exception {
      x.getResponseHeaders().set("Content-Type", type);
      x.sendResponseHeaders(status, data == null || data.length == 0 ? -1 : data.length);
      if (data != null && data.length > 0) {
         x.getResponseBody().write(data);
      }
      x.close();
   }

   /** A report of Xero's form: a Header row, then sections of rows per account (or per invoice of the contact, for aged reports). */
   void report(HttpExchange x, String name, Map<String, String> q) throws Exception {
      StringBuilder rows = new StringBuilder();
      boolean aged = name.startsWith("Aged");
      if (aged) {
         rows.append(row("Header", null, null, "Date", "Reference", "Total", "Due"));
         StringBuilder section = new StringBuilder();
         for (Element i : records.getOrDefault("invoices", List.of())) {
            if (String.valueOf(text(i, "Contact.ContactID")).equalsIgnoreCase(q.getOrDefault("contactId", ""))
                  && String.valueOf(text(i, "Type")).equals(name.contains("Payables") ? "ACCPAY" : "ACCREC") && inPeriod(i, q)) {
               section.append(row("Row", "invoice", text(i, "InvoiceID"), text(i, "Date"), text(i, "InvoiceNumber"), text(i, "Total"), text(i, "AmountDue")));
            }
         }
         rows.append("<Row><RowType>Section</RowType><Title/><Rows>").append(section).append("</Rows></Row>");
      } else {
         rows.append(row("Header", null, null, "Account", q.getOrDefault("Date", q.getOrDefault("toDate", "Total"))));
         Map<String, Double> amounts = new HashMap<>();
         for (List<Element> list : records.values()) {
            for (Element r : list) {
               for (Element li : inPeriod(r, q) ? elements(r.getElementsByTagName("LineItem")) : List.<Element>of()) {
                  amounts.merge(String.valueOf(text(li, "AccountCode")), num(text(li, "LineAmount")), Double::sum);
               }
            }
         }
         Map<String, StringBuilder> sections = new LinkedHashMap<>();
         Map<String, Double> totals = new HashMap<>();
         for (Element a : records.getOrDefault("accounts", List.of())) {
            String type = String.valueOf(text(a, "Type"));
            if (name.startsWith("Bank") && !type.equals("BANK")) {
               continue;
            }
            double amount = amounts.getOrDefault(String.valueOf(text(a, "Code")), 0.0);
            for (Element t : name.startsWith("Bank") ? records.getOrDefault("banktransactions", List.of()) : List.<Element>of()) {
               // a bank account's movement: money received in, money spent out
               if (String.valueOf(text(t, "BankAccount.AccountID")).equals(text(a, "AccountID")) && inPeriod(t, q)) {
                  amount += (String.valueOf(text(t, "Type")).startsWith("RECEIVE") ? 1 : -1) * num(text(t, "Total"));
               }
            }
            sections.computeIfAbsent(type, k -> new StringBuilder()).append(row("Row", "account", text(a, "AccountID"), text(a, "Name"), String.format("%.2f", amount)));
            totals.merge(type, amount, Double::sum);
         }
         for (Map.Entry<String, StringBuilder> e : sections.entrySet()) {
            rows.append("<Row><RowType>Section</RowType><Title>").append(e.getKey()).append("</Title><Rows>").append(e.getValue())
                  .append(row("SummaryRow", null, null, "Total " + e.getKey(), String.format("%.2f", totals.get(e.getKey())))).append("</Rows></Row>");
         }
      }
      reply(x, 200, "text/xml; charset=utf-8", "<Response><Status>OK</Status><Reports><Report><ReportID>" + name + "</ReportID><ReportName>" + name
            + "</ReportName><ReportType>" + name + "</ReportType><ReportDate>" + LocalDateTime.now().toLocalDate() + "</ReportDate><Rows>" + rows + "</Rows></Report></Reports></Response>");
   }

   static boolean inPeriod(Element r, Map<String, String> q) {
      String date = text(r, "Date");
      String from = q.get("fromDate"), to = q.containsKey("toDate") ? q.get("toDate") : q.get("Date");
      return date == null || (from == null || date.compareTo(from) >= 0) && (to == null || date.substring(0, Math.min(10, date.length())).compareTo(to) <= 0);
   }

   static List<Element> elements(org.w3c.dom.NodeList list) {
      List<Element> l = new ArrayList<>();
      for (int i = 0; i < list.getLength(); i++) {
         l.add((Element) list.item(i));
      }
      return l;
   }

   /** A report row; the first cell carries the attribute (kind and id) when one is given. */
   static String row(String type, String attribute, String id, String... cells) {
      StringBuilder sb = new StringBuilder("<Row><RowType>" + type + "</RowType><Cells>");
      for (int i = 0; i < cells.length; i++) {
         sb.append("<Cell><Value>").append(cells[i] == null ? "" : cells[i].replace("&", "&amp;").replace("<", "&lt;")).append("</Value>");
         if (i == 0 && attribute != null) {
            sb.append("<Attributes><Attribute><Value>").append(id).append("</Value><Id>").append(attribute).append("</Id></Attribute></Attributes>");
         }
         sb.append("</Cell>");
      }
      return sb.append("</Cells></Row>").toString();
   }

   // ---- Payroll AU (XML, as the Accounting API) and the Files, Assets and Projects APIs (JSON)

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
