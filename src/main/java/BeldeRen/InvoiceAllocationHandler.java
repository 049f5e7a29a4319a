/*
 * Applies an amount from a document to an invoice by sending an allocation to the accounting API,
 * then turns the reply into output rows. execute checks that four input properties are present and
 * builds a single-line XML body and an HTTP request from them. It runs the request and records
 * Success. On success, the returned allocation is parsed into the current row, and bookkeeping
 * columns are removed.
 */
package BeldeRen;

import java.util.Hashtable;

public class InvoiceAllocationHandler extends AbstractApiCommand implements Command {
   @Override
   public String getDescription() {
      return "";
   }

   @Override
   public void execute(CommandContext commandContext) throws CommandException {
      this.initialize(commandContext);
      String defaultType = "";
      String defaultDocumentId = "";
      String defaultInvoiceId = "";
      String defaultAppliedAmount = "";
      // Only the accounting API type supports allocations; any other type fails with code 393220
      // before any property is read.
      if (this.apiType != AbstractApiCommand.ApiType.ACCOUNTING) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "Allocations are not supported with the Payroll API."));
      } else {
         // Coalescing to "" makes an absent property and an empty one fail the same check below.
         String type = Strings.coalesce(commandContext.getProperty("Type"), "");
         String documentId = Strings.coalesce(commandContext.getProperty("DocumentId"), "");
         String invoiceId = Strings.coalesce(commandContext.getProperty("InvoiceId"), "");
         String appliedAmount = Strings.coalesce(commandContext.getProperty("AppliedAmount"), "");
         // Properties are checked in this order, so only the first missing one is reported, with
         // its name in the required_columns detail.
         if (Strings.isNullOrEmpty(type)) {
            throw ExceptionFactory.create((new ApiException.Builder()).category(ErrorCode.SQL).code(393219).message("Type must be set.").detail("exception.required_columns", "Type").build());
         } else if (Strings.isNullOrEmpty(documentId)) {
            throw ExceptionFactory.create((new ApiException.Builder()).category(ErrorCode.SQL).code(393219).message("DocumentId must be set.").detail("exception.required_columns", "DocumentId").build());
         } else if (Strings.isNullOrEmpty(invoiceId)) {
            throw ExceptionFactory.create((new ApiException.Builder()).category(ErrorCode.SQL).code(393219).message("InvoiceId must be set.").detail("exception.required_columns", "InvoiceId").build());
         } else if (Strings.isNullOrEmpty(appliedAmount)) {
            throw ExceptionFactory.create((new ApiException.Builder()).category(ErrorCode.SQL).code(393219).message("AppliedAmount must be set.").detail("exception.required_columns", "AppliedAmount").build());
         } else {
            // Both ids go through normalizeId before they are used in the body and the URL.
            invoiceId = this.normalizeId(invoiceId);
            documentId = this.normalizeId(documentId);
            XmlBuilder body = new XmlBuilder();
            body.setIndent(false);
            // With indentation off, the body is one line holding the amount and the invoice id
            // under a single Allocation element.
            body.set("Allocations/Allocation/AppliedAmount", appliedAmount);
            body.set("Allocations/Allocation/Invoice/InvoiceID", invoiceId);
            String payload = body.toString();
            // type and documentId become path segments ahead of Allocations; for example, type X
            // and id 42 make the URL end in X/42/Allocations.
            String url = "https://api.xero.com/api.xro/2.0/" + type + "/" + documentId + "/Allocations";
            ApiClient requestProperties = commandContext.newRequest();
            // The caller's inputs are copied into the request map before applyConnectionProperties
            // runs on that same map.
            requestProperties.putAll(commandContext.getInputs());
            this.applyConnectionProperties(requestProperties);
            HttpRequest request = new HttpRequest(requestProperties, AuthProvider.fromContext(commandContext));
            request.setUrl(url);
            request.setContentType("application/xml");
            request.setCharset("UTF-8");
            request.setHeaders(this.getHeaders());
            request.setAccept("application/xml");
            this.prepareRequest(request, "AllocateInvoice", true);
            HttpExecutor executor = new HttpExecutor(request);
            // The payload is trimmed before it is turned into bytes for the body.
            executor.setBody(Strings.toBytes(payload.trim()));
            HttpResponse response = new HttpResponse();
            executor.setResponse(response);

            // A failed call is passed to handleError, which sees the response and the executor
            // log; the finally block logs the exchange and closes the executor on both paths.
            try {
               executor.execute();
            } catch (CommandException ex) {
               this.hasError = true;
               this.handleError(commandContext, ex, response, executor.getLog());
            } finally {
               ResponseLogger.log(commandContext, executor.getLog());
               executor.close();
            }

            // Success is written before the early return, so a failed call still reports false.
            commandContext.setOutput("Success", String.valueOf(!this.hasError));
            if (this.hasError) {
               commandContext.complete(); // not found: Success false, no allocation to read
               return;
            }
            // Reached only on success: each Allocation element under /Response/Allocations becomes
            // row data through the parser.
            XmlResponseParser parser = new XmlResponseParser(commandContext);
            parser.setSource(executor.getResponseInfo());
            parser.parse(response.getContent(), (Hashtable)null, "/Response/Allocations/Allocation", true);
            ApiClient row = commandContext.currentRow();
            // After parsing, columns matching xml:*, _* and operation are removed from the current
            // row.
            row.removeColumns("xml:*");
            row.removeColumns("_*");
            row.removeColumns("operation");
         }
      }
   }
}
