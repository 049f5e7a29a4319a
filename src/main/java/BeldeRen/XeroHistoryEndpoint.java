package BeldeRen;

import java.util.ArrayList;

/** GET of a record's history notes: .../{Resource without "History"}/{id}/history, read as XeroEndpoint reads lists. */
public class XeroHistoryEndpoint extends XeroEndpoint {
   @Override
   protected String buildUrl(CommandContext ctx, String resourceId, ArrayList<String> queryParamList) throws CommandException {
      validateId(resourceId);
      String api = apiType == ApiType.PAYROLLAUS ? "payroll.xro/1.0/" : "api.xro/2.0/";
      return "https://api.xero.com/" + api + resource.replace("History", "") + "/" + resourceId + "/history";
   }
}
