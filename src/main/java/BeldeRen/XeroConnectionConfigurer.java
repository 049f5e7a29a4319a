package BeldeRen;

/**
 * Configures the API client from the connection properties and resolves the tenant to use.
 */
public class XeroConnectionConfigurer
{
	private static final String[] KNOWN_PROPERTIES = {"AuthScheme", "CallbackURL", "IncludeArchived", "OAuthAccessToken", "OAuthRefreshToken", "RetryDailyLimit", "Schema", "Scope", "Tenant", "UnitDP", "XeroAppAuthentication", "ValidateTenantId", "FixedMimeDelimiter", "FixedPKCENonce", "PKCEVerifier"};

	/**
	 * An AuthScheme, when given, overrides any XeroAppAuthentication value. The final mode must be
	 * one of three, compared ignoring case.
	 */
	public static void configure(CommandContext ctx, ApiClient connection, boolean resolveTenant) throws CommandException
	{
		// Copy known properties from the connection settings where the client doesn't set them.
        XeroConnection resolver = (XeroConnection) ctx.getAttribute("connection");
        for (String key : KNOWN_PROPERTIES)
		{
			String jndiVal = resolver.get(key);
			if (!Strings.isNullOrEmpty(jndiVal) && Strings.isNullOrEmpty(connection.get(key)))
			{
				connection.set(key, jndiVal);
			}
		}
		// If users specified the (Xero specific) AuthScheme then map it to XeroAppAuthentication.
		String authScheme = connection.get("AuthScheme");
		if (!Strings.isNullOrEmpty(authScheme))
		{
			// "oauth2" and "oauth" both map to the same mode.
			if (Strings.equalsIgnoreCase(authScheme, "oauth2") || Strings.equalsIgnoreCase(authScheme, "oauth"))
			{
				connection.set("XeroAppAuthentication", "OAUTH2");
			}
			else if (Strings.equalsIgnoreCase(authScheme, "oauthpkce"))
			{
				connection.set("XeroAppAuthentication", "OAuthPKCE");
			}
			else if (Strings.equalsIgnoreCase(authScheme, "oauthclient"))
			{
				connection.set("XeroAppAuthentication", "CLIENT");
			}
			else
			{
				throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Unrecognized AuthScheme: " + authScheme));
			}
		}

		// If the user specified XeroAppAuthentication, we support OAuth2, OAuthPKCE, and CLIENT
		// Other values should throw an exception
		String xeroAppAuthentication = connection.get("XeroAppAuthentication");
		if (Strings.isNullOrEmpty(xeroAppAuthentication))
		{
			throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "You must provide an AuthScheme for new connections."));
		}
		else if (!Strings.equalsIgnoreCase(xeroAppAuthentication, "OAUTH2") && !Strings.equalsIgnoreCase(xeroAppAuthentication, "OAuthPKCE") && !Strings.equalsIgnoreCase(xeroAppAuthentication, "CLIENT"))
		{
			throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Invalid XeroAppAuthentication mode " + xeroAppAuthentication));
		}
		resolver.get("CDataApp");
		AuthProvider.apply(connection, resolver);
		if (Strings.toBoolean(connection.get("IsCDataApp"), false))
		{
			connection.set("UseCDataCallback", "true");
		}

		CallbackUrlDefaults.apply(resolver, connection, "http://localhost:33333");

		// Tenant resolution runs last because it lists tenants through the already configured
		// client.
		if (resolveTenant)
		{
			resolveTenant(resolver, ctx, connection);
		}

	}

	/**
	 * Accepts only the 8-4-4-4-12 layout of hex digits, in either case and without braces. For
	 * example, "12345678-9abc-DEF0-1234-56789abcdef0" passes.
	 */
	public static boolean isGuid(String value)
	{
		String[] segments = Strings.split(value, '-');
		if (null == value || segments.length != 5)
		{
			return false;
		}

		if (segments[0].length() != 8)
		{
			return false;
		}
		if (segments[1].length() != 4)
		{
			return false;
		}
		if (segments[2].length() != 4)
		{
			return false;
		}
		if (segments[3].length() != 4)
		{
			return false;
		}
		if (segments[4].length() != 12)
		{
			return false;
		}

		for (String segment : segments)
		{
			for (int i = 0; i < segment.length(); i++)
			{
				char c = segment.charAt(i);
				// shortcut the fancy regular expressions here.
				boolean isHex = (c >= (int) '0' && c <= (int) '9') || (c >= (int) 'A' && c <= (int) 'F') || (c >= (int) 'a' && c <= (int) 'f');
				if (!isHex)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Resolves the `Tenant` connection property (empty, "ignore", a tenant id or a tenant name) to the TenantId
	 * set on the provided ApiClient, and caches the resolved id in the connection settings.
	 */
    public static void resolveTenant(XeroConnection resolver, CommandContext ctx, ApiClient connection) throws CommandException
	{
		// If "ValidateTenantId" is set to false, the tenant is not checked against the listed tenants.
		boolean validate = Strings.toBoolean(connection.get("ValidateTenantId"), true);

		// A tenant id cached by an earlier resolution avoids listing the tenants again.
		String cachedTenantId = resolver.get("_cached_tenantid");

		// Premature return if we have a cached tenantid, but do set the tenantid in the connection.
		if (!Strings.isNullOrEmpty(cachedTenantId))
		{
			// The cached id is used even if Tenant or ValidateTenantId changed after it was
			// stored. ResolveTenantNames is left as it was.
			connection.set("TenantId", cachedTenantId);
			return;
		}

		String tenant = connection.get("Tenant");
		boolean found = false;
		if (Strings.isNullOrEmpty(tenant))
		{
			// Default to the usual behavior, use the first tenant returned by the api.
			if (!validate)
			{
				throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Cannot pick default tenant when ValidateTenantId is disabled"));
			}
            // Name resolution is off for id-based listings and on for the name lookup. It is set
            // back to true before a normal return.
            connection.set("ResolveTenantNames", "false");
			ApiClient[] resolced = ctx.execute(new XeroTenantLister(), connection);
			if (resolced.length == 0)
			{
				throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Could not find any tenants. Please reconnect to Xero and request access to an organization to reestablish the connection."));
			}
			// The first tenant in listing order becomes the default.
			connection.set("TenantId", resolced[0].get("tenantid"));
		}
		else if (tenant.equalsIgnoreCase("ignore"))
		{
			// "ignore" is matched regardless of case and stored as the id itself, so it is cached
			// like any other id.
			connection.set("TenantId", "ignore");
		}
		// Option 1: The user specified a UUID, which must match the id of some listed tenant when validating.
		else if (isGuid(tenant))
		{
			if (validate)
			{
                connection.set("ResolveTenantNames", "false");
				ApiClient[] tenantIds = ctx.execute(new XeroTenantLister(), connection);
				if (tenantIds.length == 0)
				{
					throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Could not find any tenants. Please reconnect to Xero and request access to an organization to reestablish the connection."));
				}

				for (ApiClient entry : tenantIds)
				{
					// Ids match ignoring case, and the listed spelling is the one stored.
					if (Strings.equalsIgnoreCase(entry.get("tenantid"), tenant))
					{
						found = true;
						connection.set("TenantId", entry.get("tenantid"));
						break;
					}
				}

				if (!found)
				{
					throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Could not match " + tenant + " to a known tenant ID or tenant name."));
				}
			}
			else
			{
				// Without validation, the given id is used without being checked against the
				// listing.
				connection.set("TenantId", tenant);
			}
		}
		// Option 2: The user specified a tenant name which matches exactly one tenant returned by the Xero Connections API.
		else
		{
			if (!validate)
			{
				// Names can only be resolved when the tenants are validated.
				throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Cannot resolve tenant name when ValidateTenantId is disabled"));
			}

            connection.set("ResolveTenantNames", "true");
			ApiClient[] tenants = ctx.execute(new XeroTenantLister(), connection);
			if (tenants.length == 0)
			{
				throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 0, "Could not find any tenants. Please reconnect to Xero and request access to an organization to reestablish the connection."));
			}

			for (ApiClient entry : tenants)
			{
				// Names must match exactly, including case, and must match only one tenant.
				if (!Strings.isNullOrEmpty(entry.get("name")) && entry.get("name").equals(tenant))
				{
					if (found)
					{
						throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Tenant name " + tenant + " is not unique. Please provide a tenant ID."));
					}
					connection.set("TenantId", entry.get("tenantid"));
					found = true;
				}
			}

			if (!found)
			{
				throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Could not match " + tenant + " to a known tenant name."));
			}
		}

		try
		{
			// Caches whatever TenantId ended up set, including "ignore" or an id that was not
			// validated.
			resolver.set("_cached_tenantid", connection.get("TenantId"));
		}
		catch (Exception ex)
		{
			// Caching is best effort; the tenantid is already set on the provided ApiClient.
		}

        connection.set("ResolveTenantNames", "true");
	}
}
