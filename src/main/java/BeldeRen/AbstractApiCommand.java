package BeldeRen;

import java.util.ArrayList;
import java.util.Locale;

/** The base of the commands that call a Xero API: the resource and API of the request, client set-up, errors, row hooks. */
public abstract class AbstractApiCommand implements Command, ItemHandler, XeroApi {
   protected CommandContext context;
   protected String resource;
   protected ApiType apiType;
   protected boolean failed;
   protected boolean lastRequestSucceeded = true;
   protected boolean hasError, errorOccurred;
   protected boolean success = true, succeeded = true, found = true, writeOperation, inserting;
   /** Set when the command's row hooks only hand each row on. */
   protected boolean passThrough;
   /** The context whose output row takes the columns a command computes. */
   protected CommandContext columns;
   /** Set when the command pages as XeroEndpoint does; otherwise nextPage only hands the row on. */
   protected boolean defaultPaging;

   /** Reads the resource and the API (from Schema) of the request. */
   protected void initialize(CommandContext ctx) throws CommandException {
      context = ctx;
      columns = ctx;
      resource = ctx.getValue("Resource");
      String schema = Strings.coalesce(ctx.getValue("Schema"), "ACCOUNTING").toUpperCase(Locale.ROOT);
      try {
         apiType = ApiType.valueOf(schema);
      } catch (IllegalArgumentException e) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Unknown Schema " + schema));
      }
   }

   protected void validate(CommandContext ctx) throws CommandException { initialize(ctx); }
   protected void init(CommandContext ctx) throws CommandException { initialize(ctx); }
   protected void prepare(CommandContext ctx) throws CommandException { initialize(ctx); }

   /** Hands the current row on; a paging command overrides this. */
   public void nextPage(CommandContext ctx) throws CommandException {
      finish(ctx);
   }

   /** Completes the row; a command that adds to its rows first overrides this. */
   public void finish(CommandContext ctx) throws CommandException {
      returnSuccess(ctx);
   }

   public void returnSuccess(CommandContext ctx) throws CommandException {
      ctx.commit();
   }

   /** A batch of parsed rows needs nothing more by default. */
   public void processBatch(ArrayList<ApiClient> rows) throws CommandException {
      onRows(rows);
   }

   /** An id for the URL: Xero's GUIDs without the braces some tools add. */
   protected String normalizeId(String id) throws CommandException {
      String value = Strings.coalesce(id, "").trim().replaceAll("^\\{(.*)\\}$", "$1");
      validateId(value);
      return value;
   }

   /**
    * Downloads a body (an attachment, a PDF, a file) as ADC does: to DownloadPath (with the diskio permission), to the
    * stream:FileStream attribute, or as base64 FileData; then Success.
    */
   protected void download(CommandContext ctx, String url, String accept, String operation) throws CommandException {
      String path = ctx.getValue("DownloadPath");
      java.io.OutputStream stream = (java.io.OutputStream) ctx.getObject("stream:FileStream");
      if (!Strings.isNullOrEmpty(path)) {
         ((Connection2) ctx.getObject("connection")).checkAccess("diskio", operation);
      }
      ApiClient client = ctx.getApiClient();
      configure(client);
      HttpRequest request = new HttpRequest(client, AuthProvider.forContext(ctx));
      request.setUrl(url);
      request.setAccept(accept);
      prepareRequest(request, operation, true);
      if (Strings.isNullOrEmpty(path) && stream != null) {
         request.setOutputStream(stream);
      }
      HttpExecutor executor = new HttpExecutor(request);
      HttpResponse response = new HttpResponse();
      executor.setResponse(response);
      try {
         executor.execute();
         if (!Strings.isNullOrEmpty(path)) {
            FileWriter.write(ctx, response.getBytes(), path, FileWriter.CREATE);
         } else if (stream == null) {
            ctx.setOutput("FileData", Strings.encodeBytes(response.getBytes()));
         }
      } catch (CommandException e) {
         handleError(ctx, e, response, executor.getResult());
      } finally {
         ResponseLogger.log(ctx, executor.getResult());
      }
      ctx.setOutput("Success", String.valueOf(!failed));
      ctx.complete();
   }

   /** The value of a required input; without it, the error "<name> must be set." */
   protected static String required(CommandContext ctx, String name) throws CommandException {
      String value = ctx.getValue(name);
      if (Strings.isNullOrEmpty(value)) {
         throw ExceptionFactory.wrap(new ApiException.Builder().errorCode(ErrorCode.SQL).code(0x60003).message(name + " must be set.")
               .detail("exception.required_columns", name).build());
      }
      return value;
   }

   /** A file name or id as one URL path segment. */
   protected String encodePath(String value) {
      return Strings.encodePath(value);
   }

   protected void logRequest(HttpRequest request, String operation, boolean start) {
      java.util.logging.Logger.getLogger("BeldeRen").fine(operation + ": " + request.method + " " + request.url);
   }

   /** An id goes into the URL path: it may not carry URL syntax. */
   protected void validateId(String id) throws CommandException {
      if (Strings.isNullOrEmpty(id) || !id.matches("[A-Za-z0-9_.|:-]+")) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Invalid id value [" + id + "]."));
      }
   }

   protected void checkId(String id) throws CommandException { validateId(id); }

   /** Copies the connection's transport settings into the request item where it has none. */
   protected void configure(ApiClient client) {
      XeroConnection connection = (XeroConnection) context.getAttribute("connection");
      for (String name : new String[] {"Timeout", "UserAgent", "XeroServer", "OAuthAccessToken"}) {
         if (connection != null && Strings.isNullOrEmpty(client.get(name)) && !Strings.isNullOrEmpty(connection.getProperty(name))) {
            client.set(name, connection.getProperty(name));
         }
      }
   }

   protected void prepareClient(ApiClient client) { configure(client); }
   protected void configureClient(ApiClient client) { configure(client); }
   protected void applySettings(ApiClient client) { configure(client); }
   protected void applyConnectionProperties(ApiClient client) { configure(client); }

   /** Adds the tenant of the request, unless it is empty or "ignore". */
   protected void prepareRequest(HttpRequest request, String resource, boolean withTenant) {
      String tenant = context.getValue("TenantId");
      if (withTenant && !Strings.isNullOrEmpty(tenant) && !Strings.equalsIgnoreCase(tenant, "ignore")) {
         request.addHeader("xero-tenant-id", tenant);
      }
   }

   protected void configureRequest(HttpRequest request, String resource, boolean withTenant) { prepareRequest(request, resource, withTenant); }
   protected void applyParams(HttpRequest request, String resource, boolean withTenant) { prepareRequest(request, resource, withTenant); }

   /** The headers every request of the API takes. */
   protected java.util.Map<String, String> getRequestOptions() {
      return java.util.Map.of("Accept", apiType == ApiType.ACCOUNTING || apiType == ApiType.PAYROLLAUS ? "application/xml" : "application/json");
   }

   protected java.util.Map<String, String> getConnectionSettings() { return getRequestOptions(); }
   protected java.util.Map<String, String> getRequestHeaders() { return getRequestOptions(); }
   protected java.util.Map<String, String> getRequestSettings() { return getRequestOptions(); }
   protected java.util.Map<String, String> getHeaders() { return getRequestOptions(); }

   protected String getUserAgent() {
      return Strings.coalesce(connectionProperty("UserAgent"), "BeldeRen Xero provider");
   }

   protected int getTimeout() {
      return Strings.toInt(connectionProperty("Timeout"), 60);
   }

   private String connectionProperty(String name) {
      XeroConnection connection = (XeroConnection) context.getAttribute("connection");
      return connection == null ? null : connection.getProperty(name);
   }

   protected String getHttpMethod() {
      return "GET";
   }

   protected String getEncoding() {
      return "UTF-8";
   }

   /** A 404 reply to a read means "not found": the caller goes on without rows. Any other error, and a 404 to a write, is thrown. */
   protected void handleError(CommandContext ctx, CommandException e, HttpResponse response, HttpTrace trace) throws CommandException {
      failed = true;
      if (e.getStatusCode() == 404 && !writeOperation) {
         ctx.setValue("CaughtNotFound", "true");
         return;
      }
      throw e;
   }

   /** By default each parsed row is committed as it is. */
   @Override
   public void handleRow(CommandContext ctx) throws CommandException {
      nextPage(ctx);
   }

   /** By default a command needs nothing once the rows of a reply are parsed. */
   @Override
   public void onRows(ArrayList<ApiClient> rows) throws CommandException {
   }
}
