/*
 * Sends one request to the Organisation endpoint and copies the remaining day, minute and
 * app-minute call limits from its response headers into the context outputs. The client is
 * initialised and configured before the request is built, and the outputs are read only after a
 * successful execute.
 */
package BeldeRen;

/** Reads the API call limits left for the tenant and the app (GetLimitInfo) from the X-*Limit-Remaining headers of a light call. */
public class LimitInfoCommand extends AbstractApiCommand implements Command {
   @Override
   public void execute(CommandContext context) throws CommandException {
      initialize(context);
      ApiClient client = context.getApiClient();
      configure(client);
      HttpRequest request = new HttpRequest(client, AuthProvider.forContext(context));
      request.setUrl("https://api.xero.com/api.xro/2.0/Organisation");
      request.setAccept("application/xml");
      prepareRequest(request, "GetLimitInfo", true);
      HttpExecutor executor = new HttpExecutor(request);
      HttpResponse response = new HttpResponse();
      executor.setResponse(response);
      try {
         executor.execute();
      } finally {
         // The result is logged even when execute throws; the exception then propagates and no
         // output is set.
         ResponseLogger.log(context, executor.getResult());
      }
      context.setOutput("DayLimitRemaining", response.getHeader("X-DayLimit-Remaining"));
      context.setOutput("MinuteLimitRemaining", response.getHeader("X-MinLimit-Remaining"));
      context.setOutput("AppMinuteLimitRemaining", response.getHeader("X-AppMinLimit-Remaining"));
      // complete is reached only after all three outputs are set.
      context.complete();
   }
}
