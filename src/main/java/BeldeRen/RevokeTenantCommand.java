/*
 * Revokes a tenant by listing the tenants with their connection ids and matching the input id
 * case-insensitively. It then sends an HTTP DELETE for that connection and logs the exchange. If
 * the connection's cached tenant was the revoked one, it clears that cache, and it reports
 * Success.
 */
package BeldeRen;

/**
 * Disconnects a tenant from the app (RevokeTenant): finds the connection of the tenant (input revoketenantid) in the
 * tenant list, then DELETE connections/{id}. The connection forgets its cached tenant.
 */
public class RevokeTenantCommand extends AbstractApiCommand implements Command {
   @Override
   public void execute(CommandContext context) throws CommandException {
      initialize(context);
      String tenantId = required(context, "revoketenantid");
      ApiClient list = context.getApiClient();
      list.set("ResolveConnectionIds", "true");
      String connectionId = null;
      // If more than one listed tenant matches, the last one's connection id is kept.
      for (ApiClient tenant : context.execute(new XeroTenantLister(), list)) {
         if (Strings.equalsIgnoreCase(tenant.get("tenantid"), tenantId)) {
            connectionId = tenant.get("connectionid");
         }
      }
      if (connectionId == null) {
         // With no match, the command fails before any request is sent.
         throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Provided TenantId value '" + tenantId + "' is not valid, check the Tenants view."));
      }
      ApiClient client = context.getApiClient();
      configure(client);
      HttpRequest request = new HttpRequest(client, AuthProvider.forContext(context));
      request.setUrl("https://api.xero.com/connections/" + normalizeId(connectionId));
      HttpExecutor executor = new HttpExecutor(request);
      try {
         executor.delete();
      } finally {
         // Logging in finally records the exchange even when the delete throws.
         ResponseLogger.log(context, executor.getResult());
      }
      XeroConnection connection = (XeroConnection) context.getAttribute("connection");
      if (connection != null && Strings.equalsIgnoreCase(connection.get("_cached_tenantid"), tenantId)) {
         connection.set("_cached_tenantid", null);
      }
      context.setOutput("Success", "true");
      context.complete();
   }
}
