package BeldeRen;

/**
 * Wraps a ClientCore and forwards its callbacks to an optional ClientListener.
 */
public class ApiClient2 implements ClientCallback {

    private ClientCore core = null;
    private ClientListener listener = null;

    public ApiClient2() { this(null); }

    public ApiClient2(ClientListener listener) { this(listener, null); }

    /**
     * With no userData, this instance is passed to the core in its place.
     */
    public ApiClient2(ClientListener listener, Object userData) {
        this.listener = listener;

        try {
            this.core = new ClientCore(this, userData != null ? userData : this);

            // Default configuration
            this.core.configuring = true;
            // configuring is true while these defaults are applied. An EngineCheckedException from
            // any of them is ignored and skips the remaining defaults.
            this.core.setOverwrite(false);
            this.core.setStore("MY".getBytes());
            this.core.setStorePassword("");
            this.core.setStoreType(0);
            this.core.setFormat("PFX");
            this.core.setEnabled(true);
        } catch (EngineCheckedException ignored) {}

        // This sits outside the try so the flag is reset even after a swallowed setter failure.
        this.core.configuring = false;
    }

    public void setListener(ClientListener l) {
        this.listener = l;
    }

    /**
     * Checked engine exceptions are rethrown as unchecked EngineException throughout, so the
     * public methods declare none.
     */
    public void setAuthData(byte[] data) {
        // The caller's array is cloned so later changes to it don't reach the message; null passes
        // through.
        try { this.core.setMessage(new Message(data != null ? data.clone() : null)); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    public void setCredentials(int failOpen, String userId, String pass, String appId) {
        try { this.core.setMessage(new Message(failOpen, userId, pass, appId)); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    public void setCredentialsExtended(int failOpen, String userId, String pass, String appId, String mfaCode) {
        try { this.core.setMessage(new Message(failOpen, userId, pass, appId, mfaCode)); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    public String getAccessToken() { return this.core.getMessage().getAccessToken(); }
    public String getRefreshToken() { return this.core.getMessage().getRefreshToken(); }
    public String getIdToken() { return this.core.getMessage().getIdToken(); }
    public String getUserId() { return this.core.getMessage().getUserId(); }
    public String getTenantId() { return this.core.getMessage().getTenantId(); }
    public String getSessionId() { return this.core.getMessage().getSessionId(); }
    public String getErrorCode() { return this.core.getMessage().getErrorCode(); }

    public void setKeyBytes(byte[] data) {
        try { this.core.setStore(data != null ? data.clone() : null); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    public void setSecret(String s) {
        // The secret is encoded with the core's charset, not the platform default.
        try { this.core.setStore(Strings.toBytes(s, this.core.getCharset())); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    public void setFlags(int flags) {
        try { this.core.setStoreType(flags); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    public String lookup(String table) {
        try { return this.core.lookup(table); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    public String refreshToken() {
        try { return this.core.refreshToken(); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    public void reset() {
        try { this.core.reset(); }
        catch (EngineCheckedException e) { throw new EngineException(e); }
    }

    @Override
    public void onMessage(byte[] data, String userId, String category, String action, int flags, int sessionId) {
        // Callbacks are dropped when no listener is set. setListener can replace the listener at
        // any time.
        if (listener != null) listener.onMessage(data, userId, category, action, flags, sessionId);
    }

    @Override
    public void onResponse(byte[] data, String userId, String category, String action, boolean success) {
        if (listener != null) listener.onResponse(data, userId, category, action, success);
    }

    @Override
    public void onError(int code, String msg, String context) {
        if (listener != null) listener.onError(code, msg, context);
    }
}
