package BeldeRen;

import java.util.Locale;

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
      apiType = apiType(Strings.coalesce(request.get("Schema"), dataConnection.getProperty("Schema")));
      filterBuilder.setEnhancedSqlSupported(Strings.toBoolean(dataConnection.getProperty("SupportEnhancedSQL"), true));
      filterBuilder.setUseUtc(Strings.toBoolean(request.get("ModifiedAfterIsGMT"), false));
      XeroConnectionConfigurer.configure(ctx, request, true);
   }

   /** The API a Schema names; any other Schema is refused. */
   static ApiType apiType(String schema) throws CommandException {
      try {
         return ApiType.valueOf(schema.toUpperCase(Locale.ROOT));
      } catch (IllegalArgumentException e) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Unknown Schema " + schema.toUpperCase()));
      }
   }

   public abstract void processRow(ApiClient row) throws CommandException;

   @Override
   public void finish(ApiClient row) throws CommandException {
      processRow(row);
   }
}
