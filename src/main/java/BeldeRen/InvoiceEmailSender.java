/*
 * Sends one POST for the invoice named by the InvoiceId input and reports the outcome as the
 * Success output. The API type is checked before any request is built.
 */
package BeldeRen;

/** Has Xero email an invoice to its contact (SendInvoiceEmail): POST Invoices/{InvoiceId}/Email with an empty body. */
public class InvoiceEmailSender extends AbstractApiCommand implements Command {
   @Override
   public void execute(CommandContext context) throws CommandException {
      initialize(context);
      if (apiType != ApiType.ACCOUNTING) {
         throw ExceptionFactory.wrap(new ApiException(ErrorCode.DATA_SOURCE, 0x50003, "Invoice emails are only supported in the Accounting API."));
      }
      ApiClient client = context.getApiClient();
      configure(client);
      HttpRequest request = new HttpRequest(client, AuthProvider.forContext(context));
      request.setUrl("https://api.xero.com/api.xro/2.0/Invoices/" + normalizeId(required(context, "InvoiceId")) + "/Email");
      request.setOptions(getRequestOptions());
      request.setContentType("application/json");
      prepareRequest(request, "SendInvoiceEmail", true);
      HttpExecutor executor = new HttpExecutor(request);
      executor.setBody("{}");
      HttpResponse response = new HttpResponse();
      executor.setResponse(response);
      // A failed post goes to handleError with the response and the executor's result. Logging
      // sits in finally, so it runs on success and failure alike.
      try {
         executor.post();
      } catch (CommandException e) {
         handleError(context, e, response, executor.getResult());
      } finally {
         ResponseLogger.log(context, executor.getResult());
      }
      // Success is the negation of the inherited failed flag.
      context.setOutput("Success", String.valueOf(!failed));
      context.complete();
   }
}
