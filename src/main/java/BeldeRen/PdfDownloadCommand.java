/*
 * Checks the API type and then the table, then downloads the object's PDF; if either check fails,
 * it throws before any request is made.
 */
package BeldeRen;

/** Downloads an invoice, credit note, purchase order or quote as a PDF (DownloadPDF): GET {Table}/{ObjectId} with Accept application/pdf. */
public class PdfDownloadCommand extends AbstractApiCommand implements Command {
   @Override
   public void execute(CommandContext context) throws CommandException {
      initialize(context);
      if (apiType != ApiType.ACCOUNTING) {
         throw ExceptionFactory.wrap(new ApiException(ErrorCode.DATA_SOURCE, 0x50003, "PDFs are only supported in the Accounting API."));
      }
      String table = required(context, "Table");
      if (!Strings.contains(new String[] {"Invoices", "CreditNotes", "PurchaseOrders", "Quotes"}, table, true)) {
         throw ExceptionFactory.wrap(new ApiException(ErrorCode.SQL, 0x60004, "Table must be one of Invoices, CreditNotes, PurchaseOrders or Quotes."));
      }
      // The request path is the checked table name, a slash and the ObjectId after normalizeId,
      // sent with Accept application/pdf under the operation name DownloadPDF.
      download(context, "https://api.xero.com/api.xro/2.0/" + table + "/" + normalizeId(required(context, "ObjectId")), "application/pdf", "DownloadPDF");
   }
}
