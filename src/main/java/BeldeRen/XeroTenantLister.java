/*
 * Lists the Xero tenants reachable through the current connection and writes one row per tenant.
 * execute sends a request to the connections endpoint and parses the JSON reply with this object
 * as item handler. handleRow collects each tenant's id, name, type and connection id into four
 * parallel lists, which execute then turns into output rows. The lists are created right before
 * parsing, so handleRow depends on execute having started the parse.
 */
package BeldeRen;

import java.util.ArrayList;

public class XeroTenantLister extends AbstractApiCommand implements ItemHandler, Command {
    /**
     * The four lists grow together, one entry per parsed item, so index i refers to the same
     * tenant in each.
     */
    private ArrayList<String> tenantIds;
    private ArrayList<String> tenantNames;
    private ArrayList<String> tenantTypes;
    private ArrayList<String> connectionIds;

    @Override
    public String getName() {
        return "xeroadoTenants";
    }

    @Override
    public void execute(CommandContext context) throws CommandException {
        initialize(context);
        ApiClient api = context.getClient();
        api.applyOptions(context.getOptions());
        configure(api);

        HttpRequest req = new HttpRequest(api, AuthProvider.forContext(context));

        req.setUrl("https://api.xero.com/connections");

        XeroConnection connection = (XeroConnection) context.getAttribute("connection");
        // The tenant comes from the TenantId property or else the connection's Tenant setting; it
        // is sent as a header only under the OAuthClient auth scheme, with OAuthPKCE assumed when
        // none is set.
        String tenantid = Strings.coalesce(context.getProperty("TenantId"), connection.getSetting("Tenant"));
        if (Strings.equalsIgnoreCase(Strings.coalesce(connection.getSetting("AuthScheme"), "OAuthPKCE"), "OAuthClient")) {
            if (tenantid != null)
                req.addHeader("Xero-tenant-id", tenantid);
        }

        req.setEncoding(getEncoding());
        req.setContentType("application/json");

        HttpExecutor executor = new HttpExecutor(req);
        HttpResponse resp = new HttpResponse();
        executor.setResponse(resp);

        // A failed request marks the command failed and goes to handleError; if that returns,
        // parsing below still runs on whatever body was received.
        try {
            executor.execute();
        } catch (CommandException e) {
            failed = true;
            handleError(context, e, resp, executor.getTrace());
        } finally {
            executor.close();
        }

        String html = resp.getBody();
        String contentType = executor.getResponseContentType();

        JsonStreamParser jsonParser = new JsonStreamParser(context);
        jsonParser.setJsonMarkup(contentType);
        jsonParser.setItemHandler(this);
        jsonParser.setStripWhitespace(true);
        try {
            tenantIds = new ArrayList<String>();
            tenantNames = new ArrayList<String>();
            tenantTypes = new ArrayList<String>();
            connectionIds = new ArrayList<String>();
            jsonParser.parseWithRoot(html, "/");
        } catch (CommandException e) {
            String msg = Strings.getMessage(e);
            // A markup error naming an unbalanced element tag ends the command quietly with no
            // rows written.
            if (msg.contains("Unbalanced element tag"))
                return; // assume OK due to invalid markup
            else
                throw e;
        }

        // Names are output unless ResolveTenantNames is false; connection ids only when
        // ResolveConnectionIds is true.
        boolean resolveNames = Strings.toBoolean(context.getProperty("ResolveTenantNames"), true);
        boolean resolveConnIds = Strings.toBoolean(context.getProperty("ResolveConnectionIds"), false);

        for (int i = 0; i < tenantIds.size(); i++) {
            String tenantId = tenantIds.get(i);
            String type = tenantTypes.get(i);
            String connId = connectionIds.get(i);

            ApiClient row = context.getRow();
            row.setStrict(false);
            row.put("tenantid", tenantId);
            row.put("type", type);
            if (resolveConnIds)
                row.put("connectionid", connId);
            if (resolveNames)
                row.put("name", tenantNames.get(i));
            // A tenant is active when its id equals the configured tenant ignoring case, or its
            // name equals it exactly.
            row.put("isactive", Strings.equalsIgnoreCase(tenantId, tenantid) || Strings.isEqual(tenantNames.get(i), tenantid) ? "true" : "false");
            context.writeRow();
        }
    }

    @Override
    public void onRows(ArrayList<ApiClient> rows) throws CommandException {
    }

    @Override
    public void handleRow(CommandContext context) throws CommandException {
        // In pass-through mode items go to the default handling and the tenant lists stay empty.
        if (passThrough) {
            super.handleRow(context);
        } else {
            tenantIds.add(context.getRow().get("tenantId"));
            tenantNames.add(context.getRow().get("tenantName"));
            tenantTypes.add(context.getRow().get("tenantType"));
            connectionIds.add(context.getRow().get("id"));
        }
    }
}
