package BeldeRen;

/**
 * The base of the table command: the request item, the statement ("query"), the connection and the filter builder,
 * set up from the context, with the tenant resolved. Rows of sub-commands come back through processRow.
 */
public abstract class XeroCommandBase implements CommandCallback, XeroApi {
   protected CommandContext engine;
   protected ApiClient request;
   protected ApiType apiType;
   protected QueryCommand query;
   protected XeroConnection dataConnection;
   protected ParameterList session;
   protected XeroFilterBuilder filterBuilder = new XeroFilterBuilder();

   protected void initialize(CommandContext ctx) throws CommandException {
      engine = ctx;
      request = ctx.getConnectionInfo();
      query = (QueryCommand) ctx.getAttribute("query");
      dataConnection = (XeroConnection) ctx.getAttribute("connection");
      session = (ParameterList) ctx.getAttribute("parameters");
      String schema = Strings.coalesce(request.get("Schema"), dataConnection.getProperty("Schema")).toUpperCase();
      try {
         apiType = ApiType.valueOf(schema);
      } catch (IllegalArgumentException e) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Unknown Schema " + schema));
      }
      filterBuilder.setEnhancedSqlSupported(Strings.toBoolean(dataConnection.getProperty("SupportEnhancedSQL"), true));
      filterBuilder.setUseUtc(Strings.toBoolean(request.get("ModifiedAfterIsGMT"), false));
      XeroConnectionConfigurer.configure(ctx, request, true);
   }

   public abstract void processRow(ApiClient row) throws CommandException;

   @Override
   public void finish(ApiClient row) throws CommandException {
      processRow(row);
   }
}
