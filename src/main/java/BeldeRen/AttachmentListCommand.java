/*
 * Lists an Accounting record's attachments. It checks the API type, builds the request URL from
 * Table and ObjectId, runs the request, logs the result whether or not it failed, and parses each
 * Attachment element of the XML response into a row.
 */
package BeldeRen;

/** Lists the attachments of an Accounting record (ListAttachments): GET {Table}/{ObjectId}/Attachments, one row each. */
public class AttachmentListCommand extends AbstractApiCommand implements Command {
   @Override
   public void execute(CommandContext context) throws CommandException {
      initialize(context);
      if (apiType != ApiType.ACCOUNTING) {
         throw ExceptionFactory.wrap(new ApiException(ErrorCode.DATA_SOURCE, 0x50003, "Attachments are only supported in the Accounting API."));
      }
      // Table is path-encoded and ObjectId normalized, so Table Invoices with an id gives
      // .../2.0/Invoices/<id>/Attachments.
      String url = "https://api.xero.com/api.xro/2.0/" + encodePath(required(context, "Table")) + "/" + normalizeId(required(context, "ObjectId")) + "/Attachments";
      ApiClient client = context.getApiClient();
      configure(client);
      HttpRequest request = new HttpRequest(client, AuthProvider.forContext(context));
      request.setUrl(url);
      request.setOptions(getRequestOptions());
      prepareRequest(request, "ListAttachments", true);
      HttpExecutor executor = new HttpExecutor(request);
      HttpResponse response = new HttpResponse();
      executor.setResponse(response);
      try {
         executor.execute();
      } catch (CommandException e) {
         // handleError decides what a failure becomes. The logging runs in finally, so failed
         // calls are logged too.
         handleError(context, e, response, executor.getResult());
      } finally {
         ResponseLogger.log(context, executor.getResult());
      }
      XmlResponseParser parser = new XmlResponseParser(context);
      parser.setResponseInfo(executor.getResult());
      parser.parse(response.getBody(), null, "/Response/Attachments/Attachment", true);
   }
}
