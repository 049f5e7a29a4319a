package BeldeRen;

import java.util.Hashtable;

public class XeroAuthenticator
  implements Command
{
  protected String scope;

  @Override
  public String getName()
  {
    // The command name is empty.
    return "";
  }

  protected void performOAuth(CommandContext context) throws CommandException
  {
    Connection2 connection = (Connection2)context.getObject("connection");

    OAuthSettings settings = OAuthSettings.fromContext(context);
    settings.setOAuthVersion("2.0");
    settings.setSuccessMessage("Xero Authorization Successful!");
    settings.setFailureMessage("Xero Authorization Failed!");
    settings.setTokenUrl("https://identity.xero.com/connect/token");
    settings.setAuthorizationUrl("https://login.xero.com/identity/connect/authorize");

    String clientId = settings.getClientId();
    String clientSecret = settings.getClientSecret();
    boolean usePkce = Strings.equalsIgnoreCase(context.getProperty("XeroAppAuthentication"), "OAuthPKCE");
    boolean clientCredentials = Strings.equalsIgnoreCase(context.getProperty("XeroAppAuthentication"), "CLIENT");
    String authMode = Strings.valueOrDefault(context.getProperty("authmode"), "Web").toUpperCase();
    Hashtable headers = settings.getRequestHeaders();
    Hashtable parameters = settings.getParameters();
    // The Basic header is added only when a client secret is set.
    if (!Strings.isNullOrEmpty(clientSecret)) headers.put("Authorization", "Basic " + Strings.base64Encode(new StringBuilder().append(clientId).append(":").append(clientSecret).toString()));
    boolean refresh = Strings.equalsIgnoreCase(context.getProperty("grant_type"), "refresh");
    // authMode is upper-cased, so "web" matches WEB. Any other value gives mode 1.
    int mode = authMode.equals("WEB") ? 0 : 1;
    // A refresh skips grant and PKCE setup: grant type refresh, state removed.
    if (!refresh) {
      if (clientCredentials) {
        settings.setGrantType("client");
        settings.setInteractive(false);
        // Client credentials run non-interactively and always in mode 0, whatever authmode says.
        mode = 0;
      } else {
        settings.setGrantType("code");
      }

      if (authMode.equals("APP")) {
        // A scope set earlier on this object is reused. The default is stored, so later calls keep
        // it.
        if (Strings.isNullOrEmpty(this.scope)) {
          this.scope = OAuthAuthorizationStep.defaultScope(context);
        }

        parameters.put("scope", this.scope);
      } else {
        parameters.remove("state");
      }

      settings.setUsePKCE(usePkce);
      // The challenge method is set even when PKCE is off.
      settings.setPKCEChallengeMethod("SHA256");

      if (usePkce) {
        String pkceVerifier = !Strings.isNullOrEmpty(context.getProperty("PKCEVerifier")) ? context.getProperty("PKCEVerifier") : connection.getSetting("PKCEVerifier");

        // A verifier from the context wins over the connection setting. It is used only if it is
        // 43 to 128 characters long.
        if ((!Strings.isNullOrEmpty(pkceVerifier)) && (pkceVerifier.length() >= 43) && (pkceVerifier.length() <= 128)) {
          settings.setPKCEVerifier(pkceVerifier);
        }

        // FixedPKCENonce overrides any verifier, with no length check.
        pkceVerifier = context.getProperty("FixedPKCENonce");
        if (!Strings.isNullOrEmpty(pkceVerifier))
          settings.setPKCEVerifier(pkceVerifier);
      }
    }
    else
    {
      settings.setGrantType("refresh");
      parameters.remove("state");
    }

    String authToken = context.getProperty("AuthToken");
    if (!Strings.isNullOrEmpty(authToken)) {
      settings.setAuthToken(authToken);
    }
    try
    {
      OAuthFlow.run(settings, context, true, mode);
    } catch (Exception localException) {
      String details = settings.getErrorDetails();
      String message = "Failure during OAuth";
      // Error details from the flow, when present, are appended to the message.
      if (!Strings.isNullOrEmpty(details)) {
        message = message + ": " + details;
      }
      throw ExceptionFactory.wrapWith(localException, new ApiException(ErrorCode.OAUTH, 0, message));
    }

    String accessToken = settings.getAccessToken();

    Hashtable tokenParameters = settings.getParameters();
    // Expiry and refresh token are copied only when returned. The access token is always stored
    // and committed.
    if (tokenParameters != null) {
      if (tokenParameters.containsKey("expires_in")) {
        context.setProperty("ExpiresIn", (String)tokenParameters.get("expires_in"));
      }

      if (tokenParameters.containsKey("refresh_token")) {
        context.setProperty("OAuthRefreshToken", (String)tokenParameters.get("refresh_token"));
      }

    }

    context.setProperty("OAuthAccessToken", accessToken);
    context.commit();
  }

  @Override
  public void execute(CommandContext paramCommandContext)
    throws CommandException
  {
    // The check runs before the flow whenever it is enabled.
    if (Strings.isCheckEnabled()) {
      Strings.runCheck(paramCommandContext, (String[]) null);
    }

    performOAuth(paramCommandContext);
  }
}
