/*
 * Runs a MySQL-protocol server on top of AbstractServer. Options set by name are applied to the
 * base server, mirrored into a ServerSettings store, or forwarded as name=value strings. Each new
 * session is configured with SSL, compression and properties from those settings plus the shared
 * event service and catalog. registerProviders fills the provider registry before creating the
 * INFORMATION_SCHEMA and mysql catalog databases, whose provider comes from that registry.
 * Shutdown stops the event service, then closes connections.
 */
package BeldeRen;

/**
 * Main MySQL Server implementation.
 */
public class MySqlServer extends AbstractServer implements ServerApi {
    /**
     * Settings
     */
    private ServerSettings settings = new ServerSettings(new NullListener());

    /**
     * Constructor.
     */
    public MySqlServer() {
        super("MySQL");
    }

    /**
     * Shutdown cascades to all components
     */
    @Override
    public void shutdown() throws Exception {
        // The closed flag makes later calls no-ops; it is set only after closeConnections returns,
        // so if that throws, a later call runs the steps again.
        if (closed)
            return; // Already shutdown

        if (eventService != null)
            eventService.stop();

        closeConnections();

        closed = true;
    }

    /**
     * Changes an option on the server.
     */
    @Override
    public void setOption(String name, Object value) throws Exception {
        // Names are compared case-insensitively and the first match wins; each typed branch casts
        // value directly, so a wrong boxed type throws ClassCastException and a null throws
        // NullPointerException. Unlisted names are stored in settings when settings knows them and
        // value is non-null, otherwise passed on as name=value to applyOption.
        if (Strings.equalsIgnoreCase("ListeningPort", name))
            setListeningPort(((Integer) value).intValue());
        else if (Strings.equalsIgnoreCase("SSLAuthenticateClients", name))
            setAuthenticateClients(((Boolean) value).booleanValue());
        else if (Strings.equalsIgnoreCase("KeepAlive", name))
            setKeepAlive(((Boolean) value).booleanValue());
        else if (Strings.equalsIgnoreCase("KeepAliveTime", name)) {
            setKeepAliveTime(((Integer) value).intValue());
            // Setting a keep-alive time also switches keep-alive on.
            setKeepAlive(true);
        } else if (Strings.equalsIgnoreCase("KeepAliveInterval", name)) {
            setKeepAliveInterval(((Integer) value).intValue());
        } else if (Strings.equalsIgnoreCase("MaxConnections", name)) {
            setMaxConnections(((Integer) value).intValue());
            // MaxConnections and max_sessions are applied to the server and also stored as strings
            // in settings, e.g. 50 is stored as "50".
            settings.set(ServerSettings.MAX_CONNECTIONS, value + "");
        } else if (Strings.equalsIgnoreCase("MaxThreads", name))
            setMaxThreads(((Integer) value).intValue());
        else if (Strings.equalsIgnoreCase("SessionTimeout",
                name))
            setSessionTimeout(Strings.toLong(value.toString(), 7200000L));
        else if (Strings.equalsIgnoreCase("IdleTcpTimeout",
                name))
            setIdleTcpTimeout(Strings.toLong(value.toString(), 10000L));
        else if (Strings.equalsIgnoreCase(name, "max_sessions")) {
            setMaxSessions(((Integer) value).intValue());
            settings.set(ServerSettings.MAX_SESSIONS, value + "");
        } else if (Strings.equalsIgnoreCase(name, "max_users")) {
            setMaxUsers(((Integer) value).intValue());
        } else if (Strings.equalsIgnoreCase(name, "max_databases"))
            setMaxDatabases(((Integer) value).intValue());
        else if (Strings.equalsIgnoreCase(name, "allowed_ipaddresses"))
            setAllowedAddresses(((String) value));
        else if (Strings.equalsIgnoreCase(name, "OutBufferSize"))
            setOutBufferSize(((Integer) value).intValue());
        else if (Strings.equalsIgnoreCase(name, "SslCipherSuites"))
            setCipherSuites(((String) value));
        else if (Strings.equalsIgnoreCase(name, "SslProtocols"))
            setSslProtocols(((Integer) value).intValue());
        else if (Strings.equalsIgnoreCase(name, "DynamicIPBlocking"))
            setDynamicIpBlocking(((Boolean) value).booleanValue());
        else if (settings.contains(name) && value != null)
            settings.set(name, value + "");
        else
            // Forward others
            super.applyOption(name + "=" + value);
    }

    @Override
    public void checkLicense(String edition, String productName)
            throws Exception {
        // Only the five listed edition codes pass; any other edition, null included, is rejected
        // with an ApiException whose message names productName, wrapped by ExceptionFactory.
        if (!"PRO".equals(edition) && !"ENT".equals(edition)
                && !"SRRF".equals(edition)
                && !"1SRV".equals(edition)
                && !"NXRF".equals(edition)) {
            throw ExceptionFactory
                    .wrap(new ApiException(
                            Messages
                                    .format("The MySQL Remoting feature is only available with a server license of the {0}.",
                                            new Object[]{productName})));
        }
    }

    /**
     * Creates a default session
     */
    @Override
    protected Session createSession(String lc) {
        SessionBase instance = new DefaultSession(this, lc, config,
                providers);

        SessionOptions options = new SessionOptions();
        // SSL is used only when the setting (default true) allows it and an SSL context exists, so
        // a server without a context gives sessions no SSL even with the setting on; compression
        // defaults to off.
        options.useSsl = settings.getBoolean(ServerSettings.USE_SSL, true)
                && getSslContext() != null;
        options.compression = settings.getBoolean(
                ServerSettings.COMPRESSION, false);
        options.properties = settings.getProperties();
        options.eventService = eventService;
        options.catalog = catalog;
        instance.configure(options);

        return instance;
    }

    /**
     * Providers for the MySQL database parts
     */
    public void registerProviders() {
        // ProviderBase
        providers.register("ProviderBase", new ProviderBaseFactory(catalog, config));

        providers.add(new SystemVariablesProvider(this));
        providers.add(new StatusProvider(this));
        providers.add(new ProcessListProvider(this));
        providers.add(new PrivilegesProvider(this));
        providers.add(new ServerInfoProvider(this));

        // Register the INFORMATION_SCHEMA database with its provider
        if (catalog.find("INFORMATION_SCHEMA") == null) {
            Database database = new Database();
            try {
                // The provider is created from the registry filled above, so registration has to
                // come first; a failure is rethrown unchecked with the cause's message.
                database.setProvider(providers.createProvider(database));
            } catch (Exception e) {
                throw new RuntimeException(Strings.getMessage(e), e);
            }
            catalog.add(database);
        }

        // The mysql database shares the provider of INFORMATION_SCHEMA
        if (catalog.find("mysql") == null) {
            // The INFORMATION_SCHEMA step must precede this one because the mysql database takes
            // its provider from that catalog entry; both steps are skipped when the catalog
            // already has a database by that name.
            Database database = new Database("mysql");
            database.setProvider(catalog.find("INFORMATION_SCHEMA")
                    .getProvider());
            catalog.add(database);
        }

    }

    /**
     * Event sink that discards every event; it backs the settings store created with this server.
     */
    class NullListener implements ServerListener {
        private NullListener() {
        }

        @Override
        public void onEvent(String name, String value) {
            // Ignore events
        }
    }
}
