package BeldeRen;

import java.util.Hashtable;

public class XeroAuthenticator
  implements Command
{
  protected String scope;

  @Override
  public String getName()
  {
    return "";
  }

  protected void performOAuth(CommandContext paramCommandContext) throws CommandException
  {
    Connection2 localConnection2 = (Connection2)paramCommandContext.getObject("connection");

    OAuthSettings localOAuthSettings = OAuthSettings.fromContext(paramCommandContext);
    localOAuthSettings.setOAuthVersion("2.0");
    localOAuthSettings.setSuccessMessage("Xero Authorization Successful!");
    localOAuthSettings.setFailureMessage("Xero Authorization Failed!");
    localOAuthSettings.setTokenUrl("https://identity.xero.com/connect/token");
    localOAuthSettings.setAuthorizationUrl("https://login.xero.com/identity/connect/authorize");

    String str1 = localOAuthSettings.getClientId();
    String str2 = localOAuthSettings.getClientSecret();
    boolean bool1 = Strings.equalsIgnoreCase(paramCommandContext.getProperty("XeroAppAuthentication"), "OAuthPKCE");
    boolean bool2 = Strings.equalsIgnoreCase(paramCommandContext.getProperty("XeroAppAuthentication"), "CLIENT");
    String str3 = Strings.valueOrDefault(paramCommandContext.getProperty("authmode"), "Web").toUpperCase();
    Hashtable localHashtable1 = localOAuthSettings.getRequestHeaders();
    Hashtable localHashtable2 = localOAuthSettings.getParameters();
    if (!Strings.isNullOrEmpty(str2)) localHashtable1.put("Authorization", "Basic " + Strings.base64Encode(new StringBuilder().append(str1).append(":").append(str2).toString()));
    boolean bool3 = Strings.equalsIgnoreCase(paramCommandContext.getProperty("grant_type"), "refresh");
    int i = str3.equals("WEB") ? 0 : 1;
    if (!bool3) {
      if (bool2) {
        localOAuthSettings.setGrantType("client");
        localOAuthSettings.setInteractive(false);
        i = 0;
      } else {
        localOAuthSettings.setGrantType("code");
      }

      if (str3.equals("APP")) {
        if (Strings.isNullOrEmpty(this.scope)) {
          this.scope = OAuthAuthorizationStep.defaultScope(paramCommandContext);
        }

        localHashtable2.put("scope", this.scope);
      } else {
        localHashtable2.remove("state");
      }

      localOAuthSettings.setUsePKCE(bool1);
      localOAuthSettings.setPKCEChallengeMethod("SHA256");

      if (bool1) {
        String str4 = !Strings.isNullOrEmpty(paramCommandContext.getProperty("PKCEVerifier")) ? paramCommandContext.getProperty("PKCEVerifier") : localConnection2.getSetting("PKCEVerifier");

        if ((!Strings.isNullOrEmpty(str4)) && (str4.length() >= 43) && (str4.length() <= 128)) {
          localOAuthSettings.setPKCEVerifier(str4);
        }

        str4 = paramCommandContext.getProperty("FixedPKCENonce");
        if (!Strings.isNullOrEmpty(str4))
          localOAuthSettings.setPKCEVerifier(str4);
      }
    }
    else
    {
      localOAuthSettings.setGrantType("refresh");
      localHashtable2.remove("state");
    }

    String str5 = paramCommandContext.getProperty("AuthToken");
    if (!Strings.isNullOrEmpty(str5)) {
      localOAuthSettings.setAuthToken(str5);
    }
    try
    {
      OAuthFlow.run(localOAuthSettings, paramCommandContext, true, i);
    } catch (Exception localException) {
      String str6 = localOAuthSettings.getErrorDetails();
      String str7 = "Failure during OAuth";
      if (!Strings.isNullOrEmpty(str6)) {
        str7 = str7 + ": " + str6;
      }
      throw ExceptionFactory.wrapWith(localException, new ApiException(ErrorCode.OAUTH, 0, str7));
    }

    String str8 = localOAuthSettings.getAccessToken();

    Hashtable localHashtable3 = localOAuthSettings.getParameters();
    if (localHashtable3 != null) {
      if (localHashtable3.containsKey("expires_in")) {
        paramCommandContext.setProperty("ExpiresIn", (String)localHashtable3.get("expires_in"));
      }

      if (localHashtable3.containsKey("refresh_token")) {
        paramCommandContext.setProperty("OAuthRefreshToken", (String)localHashtable3.get("refresh_token"));
      }

    }

    paramCommandContext.setProperty("OAuthAccessToken", str8);
    paramCommandContext.commit();
  }

  @Override
  public void execute(CommandContext paramCommandContext)
    throws CommandException
  {
    if (Strings.isCheckEnabled()) {
      Strings.runCheck(paramCommandContext, (String[]) null);
    }

    performOAuth(paramCommandContext);
  }
}
