package BeldeRen;

/**
 * Connection that is opened from a URL.
 */
public class ConnectionHelper extends AbstractConnection {

    /**
     * Constructs a ConnectionHelper without configuration.
     */
    public ConnectionHelper() {
        // No configuration; null is passed on to the superclass.
        this(null);
    }

    /**
     * Constructs a ConnectionHelper.
     *
     * @param track optional configuration, or null
     */
    public ConnectionHelper(ConnectionConfig track) {
        super(track);
    }

    /**
     * Sets the URL and connects.
     *
     * @param url : url for the database.
     */
    public void connectTo(String url) {
        // The URL is set before connect() is called.
        setUrl(url);
        connect();
    }
}
