package BeldeRen;

/** The connection's authentication: the token of a request and the OAuth settings of the API client. */
public class AuthProvider {
   /** The credentials of the request: the OAuthAccessToken of the request item or of the connection. */
   public static Credentials forContext(CommandContext ctx) {
      String token = ctx.getValue("OAuthAccessToken");
      XeroConnection connection = (XeroConnection) ctx.getAttribute("connection");
      if (Strings.isNullOrEmpty(token) && connection != null) {
         token = connection.getProperty("OAuthAccessToken");
      }
      return new Credentials(token);
   }

   public static Credentials getCredentials(CommandContext ctx) { return forContext(ctx); }
   public static Credentials getAuthenticator(CommandContext ctx) { return forContext(ctx); }
   public static Credentials fromContext(CommandContext ctx) { return forContext(ctx); }

   /** Copies the OAuth client of the connection; without one the provider's own app is used. */
   public static void apply(ApiClient client, XeroConnection connection) {
      for (String name : new String[] {"OAuthClientId", "OAuthClientSecret", "InitiateOAuth", "OAuthSettingsLocation"}) {
         if (Strings.isNullOrEmpty(client.get(name)) && !Strings.isNullOrEmpty(connection.get(name))) {
            client.set(name, connection.get(name));
         }
      }
      client.set("IsCDataApp", Strings.isNullOrEmpty(client.get("OAuthClientId")) ? "true" : "false");
   }

   /** A query on the metadata tables needs the select permission (ProviderPermissions "All" grants it). */
   public static void checkAccess(ExpressionHolder plan, ExecutionContext context, String permissions) throws CommandException {
      if (!Strings.equalsIgnoreCase(permissions, "All") && !Strings.contains(Strings.splitValues(Strings.coalesce(permissions, ""), true, ","), "select", true)) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, "The connection does not grant the select permission on " + plan.getObjectName() + "."));
      }
   }

   /** Upper-case names when the connection sets UpperCaseIdentifiers. */
   public static NamingStyle getNamingStyle(DriverConnection connection) {
      return connection.getBoolean("UpperCaseIdentifiers", false) ? NamingStyle.Upper : NamingStyle.None;
   }

   /** The constant the WHERE clause compares a column with ("col = 'value'"), or null. */
   public static String extractString(Expression where, String column) {
      String value = XeroFilterBuilder.findValueForField(where, column);
      return Strings.isNullOrEmpty(value) ? null : value;
   }

   /** The table-level attributes of a table or view of the connection's schema (XeroTableDefinitions). */
   public static Attributes fetchAttributes(XeroConnection connection, String catalog, String schema, String table, boolean views, boolean tables) {
      return XeroTableDefinitions.getAttributes(Strings.coalesce(schema, connection.getProperty("Schema")), table);
   }

   /**
    * The metadata of a table for the push-down policy: a column's properties are the attributes of its description
    * (other:optimizedfilter, other:localfilter, other:unsupportedoperators); a table has other:xeroid when it has a key
    * or other:xeroId column, and the table properties of its schema script (of a Xero connection) or the connection's
    * "table.property" settings.
    */
   public static MetadataCatalog loadMetadata(Connection2 options, Object unused, String schema, String table) throws Exception {
      MetadataCatalog catalog = new MetadataCatalog();
      TableMetadata t = resolveTable(options, null, schema, table, true, false);
      catalog.add(t);
      ColumnInfo[] cols = options.getColumns(null, schema, table);
      if (cols != null) {
         for (ColumnInfo c : cols) {
            ObjectMetadata m = new ObjectMetadata(c.getName(), false);
            for (String p : new String[] {"other:optimizedfilter", "other:localfilter", "other:unsupportedoperators"}) m.set(p, c.getAttribute(p));
            catalog.add(m);
         }
      }
      return catalog;
   }

   public static TableMetadata resolveTable(Connection2 options, String catalog, String schema, String table, boolean withColumns, boolean refresh) throws CommandException {
      TableMetadata t = new TableMetadata(table);
      try {
         ColumnInfo[] cols = options.getColumns(catalog, schema, table);
         boolean keyed = false;
         if (cols != null) for (ColumnInfo c : cols) keyed |= c.isPrimaryKey() || Strings.toBoolean(c.getAttribute("other:xeroid"), false);
         t.set("other:xeroid", keyed ? "true" : null);
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }
      java.util.Map<String, String> info = options instanceof XeroConnection ? ((XeroConnection) options).script(table).info : null;
      for (String p : new String[] {"other:xpath", "other:optimizedorderby", "other:sliceColumn"}) t.set(p, info != null ? info.get(p) : options.getOption(table + "." + p));
      return t;
   }

   /** The table-level attributes of a table of the connection's Schema (its schema script joined with XeroTableDefinitions). */
   public static Attributes resolveSettings(ConfigSource settings, String catalog, String schema, String table, boolean unused, boolean unused2) throws CommandException {
      Attributes attributes = new Attributes();
      attributes.putAll(((XeroConnection) settings).script(table).info);
      return attributes;
   }
}
