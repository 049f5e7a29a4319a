/*
 * Builds the history URL for one resource. It strips "History" from the resource name, validates
 * the resourceid value, and appends the type, the id and "/history" to the API path chosen by
 * apiType.
 */
package BeldeRen;

import java.util.ArrayList;

/**
 * Url builder for the history endpoint
 */
public class HistoryUrlBuilder extends XeroRequest3 implements Command {

    @Override
    protected String buildUrl(CommandContext context, ArrayList<String> values) throws CommandException {
        String id = context.getValue("resourceid");
        String resourceType = resource.replace("History", "");
        validateId(id);

        String url = "https://api.xero.com/";
        // Any other apiType returns the bare base URL; for example, ACCOUNTING with
        // "InvoicesHistory" and id "abc" gives path api.xro/2.0/Invoices/abc/history.
        if (apiType == XeroApi.ApiType.PAYROLLAUS) {
            url += ("payroll.xro/1.0/" + resourceType + "/" + id + "/history");
        } else if (apiType == XeroApi.ApiType.ACCOUNTING) {
            url += ("api.xro/2.0/" + resourceType + "/" + id + "/history");
        }
        return url;
    }

}
