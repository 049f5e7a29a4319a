package BeldeRen;

/**
 * Builds the interactive authorization URL and writes url, AuthToken, AuthKey and PKCEVerifier
 * back into the context.
 */
public class OAuthAuthorizationStep implements Command {

    @Override
    public void execute(CommandContext context) throws CommandException {
        String authenticationMode = context.getString("XeroAppAuthentication");
        Connection2 connection = (Connection2) context.getObject("connection");
        // CLIENT mode has no interactive step, so it fails before any settings are built.
        if (Strings.equalsIgnoreCase(authenticationMode, "CLIENT")) {
            ApiException error = new ApiException.Builder()
                    .setErrorCode(ErrorCode.OAUTH).setCode(196614)
                    .setMessage("GetOAuthAuthorizationURL not supported with OAuthClient. This mode does not require interactive authorization.").build();
            throw ExceptionFactory.create(error);
        }
        boolean usePkce = Strings.equalsIgnoreCase(authenticationMode, "OAuthPKCE");
        OAuthSettings oauthRequest = OAuthSettings.fromContext(context);
        oauthRequest.setTokenUrl("https://identity.xero.com/connect/token");
        oauthRequest.setVersion("2.0");
        oauthRequest.setAuthorizationUrl("https://login.xero.com/identity/connect/authorize");
        oauthRequest.setUsePkce(usePkce);
        if (usePkce) {
            oauthRequest.setCodeChallengeMethod("SHA256");
            String pkceVerifier;
            // A non-empty verifier in the command context wins over the connection property.
            pkceVerifier = !Strings.isNullOrEmpty(context.getString("PKCEVerifier")) ? context.getString("PKCEVerifier") : connection.getProperty("PKCEVerifier");
            // Only verifiers of 43 to 128 characters, the length PKCE allows, are used. Otherwise
            // the request keeps its existing AuthKey.
            if ((!Strings.isNullOrEmpty(pkceVerifier)) && (pkceVerifier.length() >= 43 && pkceVerifier.length() <= 128)) {
                oauthRequest.setAuthKey(pkceVerifier);
            }
            String fixedNonce = context.getString("FixedPKCENonce");
            // This is set last, so a fixed nonce overrides any verifier.
            if (!Strings.isNullOrEmpty(fixedNonce)) {
                oauthRequest.setAuthKey(fixedNonce);
            }
        }
        // scope is always sent, either the Scope setting or a default list.
        oauthRequest.getParameters().put("scope", defaultScope(context));
        String authUrl;
        try {
            authUrl = AuthorizationUrls.build(oauthRequest, context, true);
        } catch (Exception e) {
            throw ExceptionFactory.wrap((Throwable) e);
        }
        context.putString("url", authUrl);
        context.putString("AuthToken", oauthRequest.getAuthToken());
        context.putString("AuthKey", oauthRequest.getAuthKey());
        context.putString("PKCEVerifier", oauthRequest.getPkceVerifier());
        context.complete();
    }

    @Override
    public String getName() {
        return "";
    }

    /**
     * A non-empty Scope setting always wins. execute rejects CLIENT first, so it never reaches the
     * CLIENT list, which has no offline_access.
     */
    public static String defaultScope(CommandContext context) throws CommandException {
        String scope = context.getString("Scope");
        if (!Strings.isNullOrEmpty(scope)) {
            return scope;
        } else if (Strings.equalsIgnoreCase(context.getString("XeroAppAuthentication"), "CLIENT")) {
            return "accounting.transactions accounting.journals.read accounting.reports.read accounting.settings accounting.contacts accounting.attachments accounting.budgets.read payroll.employees payroll.payruns payroll.payslip payroll.timesheets payroll.settings files assets projects";
        }
        return "offline_access accounting.invoices accounting.payments accounting.banktransactions accounting.manualjournals accounting.reports.aged.read accounting.reports.balancesheet.read accounting.reports.banksummary.read accounting.reports.budgetsummary.read accounting.reports.executivesummary.read accounting.reports.profitandloss.read accounting.reports.trialbalance.read accounting.reports.taxreports.read accounting.settings accounting.contacts accounting.attachments accounting.budgets.read payroll.employees payroll.payruns payroll.payslip payroll.timesheets payroll.settings files assets projects";
    }
}
